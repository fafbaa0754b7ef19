/*
 * Defines how a pool claims a slot and collects its waiting continuations.
 */
package flow.slots

import kotlin.coroutines.Continuation

abstract class Slot<F> {
    abstract fun tryAllocate(pool: F): Boolean
    abstract fun takeContinuations(pool: F): Array<Continuation<Unit>?>
}
