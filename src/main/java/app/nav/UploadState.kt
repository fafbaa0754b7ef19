/*
 * Names the three states an upload can be in: Nothing, Uploading, Uploaded.
 */
package app.nav

enum class UploadState {
    Nothing,
    Uploading,
    Uploaded,
}
