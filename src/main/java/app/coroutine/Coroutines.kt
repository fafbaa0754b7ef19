/*
 * Turns a suspend function with a receiver into a not-yet-started Continuation<Unit>, reaching
 * internal standard-library coroutine classes through the file-level suppression. The completion
 * first passes through the debug probe. A compiled suspend lambda then builds its own state
 * machine, and any other function gets a small label-driven one. Resuming the result with Unit
 * runs the body. intercepted falls back to the continuation itself when it is not a
 * ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Obtain a new, uninitialized coroutine from this suspend function.
 */
internal fun <R, T> (suspend R.() -> T).createUnintercepted(receiver: R, completion: Continuation<T>): Continuation<Unit> {
    // The probed continuation, not the raw completion, becomes the parent of the new coroutine, so
    // the creation hook sees it.
    val probeCompletion = probeCoroutineCreated(completion)
    return when {
        // Compiled suspend lambdas extend BaseContinuationImpl and implement create with a
        // receiver themselves.
        this is BaseContinuationImpl -> create(receiver, probeCompletion)
        else -> {
            val completionContext = probeCompletion.context
            // An empty context needs no interceptor, so RestrictedContinuationImpl is enough;
            // otherwise ContinuationImpl keeps the context so that intercepted() can find one.
            if (completionContext === EmptyCoroutineContext)
                object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                    private var label = 0

                    @Suppress("UNCHECKED_CAST")
                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            // The first resume starts the function with this object as its
                            // continuation, so the function's result later resumes here at label
                            // 1.
                            0 -> {
                                label = 1
                                result.throwOnFailure()
                                (this@createUnintercepted as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
                            }
                            // The value the function resumed with becomes this coroutine's result,
                            // and label 2 makes any further resume fail.
                            1 -> {
                                label = 2
                                result.throwOnFailure()
                                result.getOrThrow()
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            else
                object : ContinuationImpl(probeCompletion as Continuation<Any?>, completionContext) {
                    private var label = 0

                    @Suppress("UNCHECKED_CAST")
                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                result.throwOnFailure()
                                (this@createUnintercepted as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
                            }
                            1 -> {
                                label = 2
                                result.throwOnFailure()
                                result.getOrThrow()
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
        }
    }
}

/**
 * Intercept continuation with [ContinuationInterceptor].
 */
internal fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this
