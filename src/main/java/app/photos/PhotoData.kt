/*
 * One photo entry with its source, untyped asset, date and format.
 */
package app.photos

data class PhotoData(
    val sourceType: SourceType,   // 本机相册，FB相册，INS相册
    var asset: Any,
    val date: String,             // 图片创建时间
    val format: String,           // 图片的格式
)
