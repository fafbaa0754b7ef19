package base

import android.content.Context
import androidx.lifecycle.ViewModel
import app.res2.AppHolder

/**
 * A ViewModel that reads texts through the application context.
 */
abstract class BaseViewModel : ViewModel() {

    val context: Context
        get() = AppHolder.application
}
