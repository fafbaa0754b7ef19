/*
 * Exposes the kotlinx coroutine builders launch, async and withContext as static Java methods that
 * take the receiver scope as their first parameter.
 */
package app.coroutine2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

/**
 * Static entry points that forward every argument unchanged to kotlinx BuildersKt and add no
 * logic of their own beyond the defaults of the $default variants.
 */
public final class CoroutineBuildersKt {
    /**
     * In the $default variants, the int is Kotlin's default-argument mask: 1 means context is
     * EmptyCoroutineContext, 2 means start is CoroutineStart.DEFAULT.
     */
    public static Job launchWithDefaults$default(CoroutineScope $this$launch, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object obj) {
        // Mask 3 applies both defaults. Mask 2 keeps the caller's context and uses DEFAULT start.
        // The trailing Object is ignored.
        if ((mask & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        if ((mask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }
        // Returns the Job of the new coroutine, which runs block in the scope combined with
        // context.
        return BuildersKt.launch($this$launch, context, start, block);
    }

    /**
     * Unlike launch, the returned Deferred holds block's result, read later with await.
     */
    public static final <T> Deferred<T> async(CoroutineScope $this$async, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) {
        return BuildersKt.async($this$async, context, start, block);
    }

    /**
     * Same mask handling as launchWithDefaults$default, but the result is a Deferred.
     */
    public static Deferred asyncWithDefaults$default(CoroutineScope $this$async, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object obj) {
        if ((mask & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        if ((mask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }
        return BuildersKt.async($this$async, context, start, block);
    }

    public static final Job launch(CoroutineScope $this$launch, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        return BuildersKt.launch($this$launch, context, start, block);
    }

    /**
     * Called from Java as a suspend function with the caller's continuation. The returned Object
     * is either the block's result or the suspension marker when it suspends.
     */
    public static final <T> Object withContext(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> continuation) {
        return BuildersKt.withContext(context, block, continuation);
    }
}
