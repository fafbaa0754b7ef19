/*
 * Base for channel-backed operators over an upstream flow. When the ChannelFlow machinery runs the
 * producer, collectTo wraps the producer scope in a SendingCollector. Each value a subclass emits
 * in collectSource is therefore sent into the channel.
 */
package flow.slots

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.SendingCollector

/**
 * Channel flow over [source]: when run through a channel, the source is collected into it.
 */
@OptIn(InternalCoroutinesApi::class)
abstract class FlowOperator<S, T>(
    @JvmField protected val source: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Subclasses collect source here and emit their results into collector.
     */
    protected abstract suspend fun collectSource(collector: FlowCollector<T>)

    override suspend fun collectTo(scope: ProducerScope<T>) =
        collectSource(SendingCollector(scope))
}
