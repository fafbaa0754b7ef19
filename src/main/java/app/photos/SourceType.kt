package app.photos

/** 相册来源类型 */
enum class SourceType {
    /**
     * Tags both PhotoSource and each PhotoData with their origin.
     */
    DEVICE,     // 本机相册
    FACEBOOK,   // FB相册
    INSTAGRAM   // INS相册
}
