/*
 * Adapts a flow collector to a coroutine context, and runs suspend blocks with a context's
 * thread-local elements installed on the current thread without dispatching.
 */
package flow.slots

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.internal.updateThreadContext

fun <T> FlowCollector<T>.toChannelFlow(context: CoroutineContext): FlowCollector<T> =
    ensureChannelFlow(this, context)

/**
 * Collectors already of the DirectCollector or PassThroughCollector types come back as they are.
 * Any other collector is wrapped in a ContextCollector bound to the given context.
 */
private fun <T> ensureChannelFlow(flow: FlowCollector<T>, context: CoroutineContext): FlowCollector<T> {
    return when {
        flow is DirectCollector<*> || flow is PassThroughCollector<*> -> flow
        else -> ContextCollector(flow, context)
    }
}

// runs block with the context's thread elements installed, without dispatching
suspend fun <T, V> runUndispatched(
    context: CoroutineContext, value: V, oldContext: Any? = threadContextElements(context),
    block: suspend (V) -> T
): T = suspendCoroutineUninterceptedOrReturn { completion ->
    val oldValue = updateThreadContext(context, oldContext)
    // The finally block puts back the thread's previous element values whether block returns a
    // result, throws, or suspends during this call.
    try {
        block.startCoroutineUninterceptedOrReturn(value, ContextContinuation(completion, context))
    } finally {
        restoreThreadContext(context, oldValue)
    }
}
