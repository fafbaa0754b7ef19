package threading

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext

/**
 * [MainDispatcher] that posts every block to [handler]. Its [immediate] form runs blocks in place
 * when already on the handler's looper.
 */
class HandlerContext(
    private val handler: Handler,
    private val invokeImmediately: Boolean = false
) : MainDispatcher() {

    override val immediate: HandlerContext =
        if (invokeImmediately) this else HandlerContext(handler, true)

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }
}
