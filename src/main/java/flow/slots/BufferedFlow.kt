/*
 * Wraps a source flow as a channel-backed flow, so buffer and context operators can fuse onto it.
 * Collecting it forwards every source value straight to the collector.
 */
package flow.slots

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow

@OptIn(InternalCoroutinesApi::class)
class BufferedFlow<T> (
    flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = OPTIONAL_CHANNEL,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : FlowOperator<T, T>(flow, context, capacity, onBufferOverflow) {

    /**
     * Called when another operator fuses with this flow. It returns a new instance over the same
     * source with the merged context, capacity and overflow policy, and leaves this one unchanged.
     */
    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> {
        return BufferedFlow(source, context, capacity, onBufferOverflow)
    }

    /**
     * Nothing is transformed here: values reach the collector in source order.
     */
    override suspend fun collectSource(collector: FlowCollector<T>) {
        source.collect(collector)
    }
}

// Value of Channel.OPTIONAL_CHANNEL, which kotlinx keeps internal: no channel unless fused with one.
private const val OPTIONAL_CHANNEL = -3
