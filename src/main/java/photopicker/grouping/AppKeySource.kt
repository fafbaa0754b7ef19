package photopicker.grouping

/**
 * Supplies the key that identifies this installation to the backend.
 */
interface AppKeySource {
    fun getKey(): String?
}
