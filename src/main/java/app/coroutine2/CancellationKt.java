package app.coroutine2;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

/**
 * Static forwarders to CancellationImpl. All cancellation behaviour lives there, and these add
 * none.
 */
public final class CancellationKt {
    public static void cancelWithExceptionDefaults$default(CoroutineContext coroutineContext, CancellationException cancellationException, int i, Object obj) {
        CancellationImpl.cancelWithExceptionDefaults$default(coroutineContext, cancellationException, i, obj);
    }

    public static final void cancelCoroutine(CoroutineContext $this$cancelCoroutine) {
        CancellationImpl.cancelCoroutine($this$cancelCoroutine);
    }

    public static final void cancelWithException(CoroutineContext $this$cancelWithException, CancellationException cause) {
        CancellationImpl.cancelWithException($this$cancelWithException, cause);
    }

    public static final void cancel(Job $this$cancel) {
        CancellationImpl.cancel($this$cancel);
    }
}
