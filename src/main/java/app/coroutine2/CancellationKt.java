package app.coroutine2;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * Static forwarders to kotlinx JobKt and Job. All cancellation behaviour lives there, and these add
 * none beyond the null default cause (mask 1) of cancelWithExceptionDefaults$default.
 */
public final class CancellationKt {
    public static void cancelWithExceptionDefaults$default(CoroutineContext coroutineContext, CancellationException cancellationException, int mask, Object obj) {
        if ((mask & 1) != 0) {
            cancellationException = null;
        }
        JobKt.cancel(coroutineContext, cancellationException);
    }

    public static final void cancelCoroutine(CoroutineContext $this$cancelCoroutine) {
        JobKt.cancel($this$cancelCoroutine, null);
    }

    public static final void cancelWithException(CoroutineContext $this$cancelWithException, CancellationException cause) {
        JobKt.cancel($this$cancelWithException, cause);
    }

    public static final void cancel(Job $this$cancel) {
        $this$cancel.cancel((CancellationException) null);
    }
}
