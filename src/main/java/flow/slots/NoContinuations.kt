package flow.slots

import kotlin.coroutines.Continuation

// shared empty array of continuations to resume
@JvmField
internal val EMPTY_CONTINUATIONS: Array<Continuation<Unit>?> = arrayOfNulls(0)
