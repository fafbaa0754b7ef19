/*
 * UI state for the member menu; every field has a default, so MemberUiState() is valid.
 */
package app.menu

import android.graphics.Bitmap
import androidx.annotation.RawRes

data class MemberUiState(
    val profilePhoto: Bitmap? = null,
    val topTitle: String = "",
    @RawRes val topBackgroundResourceId: Int = 0,
    val items: List<MenuItem> = listOf(),
    val errorMessage: String = ""
)
