/*
 * Keeps a growable array of reusable slots, handing one out per allocate and taking it back in
 * free. The array, the search index and the count change only under the pool's own lock.
 * Subclasses supply array and slot creation, and each slot decides through tryAllocate whether it
 * can be claimed. On free, a slot hands back the continuations waiting on it, and these are
 * resumed after the lock is released.
 */
package flow.slots

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

abstract class SlotPool<S : Slot<*>> {

    protected var slots: Array<S?>? = null // guarded by this
        private set
    private var nextIndex = 0 // guarded by this
    private var allocatedCount = 0
    private var allocatedCountFlow: MutableStateFlow<Int>? = null
    protected abstract fun createSlotArray(size: Int): Array<S?>

    protected abstract fun createSlot(): S

    protected val inUseCount: Int // total number of allocated slots in use
        get() = allocatedCount

    protected fun allocate(): S {
        val allocCount: MutableStateFlow<Int>?
        val slot: S = synchronized(this) {
            val cur = when (val current = slots) {
                null -> createSlotArray(2).also { slots = it }
                else -> if (inUseCount >= current.size) current.copyOf(2 * current.size).also { slots = it } else current
            }
            var index = nextIndex
            lateinit var slot: S
            // loop while finding a free slot in the cur array
            while (true) {
                // Empty positions get a slot created on the spot. The search starts at nextIndex
                // and wraps to 0 past the end.
                slot = cur[index] ?: createSlot().also { cur[index] = it }
                if (++index >= cur.size) index = 0
                if ((slot as Slot<Any>).tryAllocate(this)) break // break when found and allocated free slot
            }
            nextIndex = index
            ++allocatedCount
            allocCount = allocatedCountFlow
            slot
        }
        allocCount?.update { it + 1 }
        return slot
    }

    protected fun free(slot: S) {
        val allocCount: MutableStateFlow<Int>?
        val toResume: Array<Continuation<Unit>?>
        synchronized(this) {
            --allocatedCount
            allocCount = allocatedCountFlow
            // With no slot in use, the next search starts again from index 0.
            if (allocatedCount == 0) nextIndex = 0
            toResume = (slot as Slot<Any>).takeContinuations(this)
        }
        // Release suspended collectors
        for (cont in toResume) {
            // Resumed outside the lock, so resumed code never runs while the pool's lock is held.
            cont?.resume(Unit)
        }
        // decrement the number of allocated
        allocCount?.update { it - 1 }
    }
}
