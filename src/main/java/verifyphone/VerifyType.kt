package verifyphone

/**
 * Selects the title, subtitle and placeholder the screen shows.
 */
enum class VerifyType {
    None,        // 无有效类型
    TypePhone,   // 未发送验证码
    TypeVerifyCode; // 已发送验证码（验证状态）
}
