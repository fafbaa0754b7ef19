package threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

/**
 * Default [MainDispatcher] that directly uses system [Handler][android.os.Handler] for scheduling,
 * or null if it could not be created.
 */
val mainDispatcher: MainDispatcher? = runCatching {
    // Any failure while building the handler yields a null dispatcher instead of an exception at
    // initialisation.
    HandlerContext(createHandler(Looper.getMainLooper(), true))
}.getOrNull()

/**
 * Instantiates correct Handler object depending on Android SDK version
 */
fun createHandler(looper: Looper, async: Boolean): Handler {
    // Async handlers are not requested or not available here, so a plain Handler is used.
    if (!async || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return Handler(looper)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // From API 28, Handler.createAsync exists; it is static, so it is invoked with a null
        // receiver.
        val method = Handler::class.java.getDeclaredMethod(
            "createAsync",
            Looper::class.java
        )
        return method.invoke(null, looper) as Handler
    }
    try {
        // Before API 28, this uses the constructor that takes an async flag, passed as true.
        val constructor = Handler::class.java.getDeclaredConstructor(
            Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
        )
        return constructor.newInstance(looper, null, true)
    } catch (ignored: NoSuchMethodException) {
        // Hidden constructor absent, fall back to a plain Handler.
    }
    return Handler(looper)
}
