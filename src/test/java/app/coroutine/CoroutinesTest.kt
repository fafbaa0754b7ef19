/*
 * Starts a suspending extension by hand without dispatch and resumes it from outside. awaitValue
 * stores its continuation in the top-level waiting field and returns COROUTINE_SUSPENDED. Resuming
 * that continuation with 7 finishes the block, and the completion continuation records a Result of
 * 7.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import org.junit.Assert.assertEquals
import org.junit.Test

private var waiting: Continuation<Int>? = null

private suspend fun String.awaitValue(): Int =
    suspendCoroutineUninterceptedOrReturn { waiting = it; COROUTINE_SUSPENDED }

class CoroutinesTest {
    @Test
    fun resumeWithSevenCompletesWithSeven() {
        var completed: Result<Int>? = null
        val block: suspend String.() -> Int = String::awaitValue
        // resume(Unit) runs the block up to its suspension point, which sets waiting.
        block.createUnintercepted("x", Continuation(EmptyCoroutineContext) { completed = it }).resume(Unit)
        waiting!!.resume(7)
        assertEquals(7, completed!!.getOrThrow())
    }
}
