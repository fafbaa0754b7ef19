package app.photos

/** 相册权限状态 */
enum class AuthorizationStatus {
    /**
     * Default status for a PhotoSource before any request.
     */
    NOT_DETERMINED,  // 未申请
    AUTHORIZED,      // 已授权
    DENIED           // 拒绝
}
