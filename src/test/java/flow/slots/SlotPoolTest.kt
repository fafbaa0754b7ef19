/*
 * Exercises a slot pool through a minimal slot whose tryAllocate succeeds only while its taken
 * flag is clear and whose takeContinuations clears the flag again. Taking three slots must leave
 * three in use inside an array that has grown to four.
 */
package flow.slots

import kotlin.coroutines.Continuation
import org.junit.Assert.assertEquals
import org.junit.Test

class SlotPoolTest {
    private class TestSlot : Slot<TestPool>() {
        var taken = false
        override fun tryAllocate(pool: TestPool): Boolean = !taken.also { taken = true }
        override fun takeContinuations(pool: TestPool): Array<Continuation<Unit>?> =
            EMPTY_CONTINUATIONS.also { taken = false }
    }

    private class TestPool : SlotPool<TestSlot>() {
        override fun createSlotArray(size: Int): Array<TestSlot?> = arrayOfNulls(size)
        override fun createSlot() = TestSlot()
        fun take() = allocate()
        val size get() = slots!!.size
        val used get() = inUseCount
    }

    @Test
    fun threeSlotsGrowTheArrayToFour() {
        val pool = TestPool()
        repeat(3) { pool.take() }
        assertEquals(4, pool.size)
        assertEquals(3, pool.used)
    }
}
