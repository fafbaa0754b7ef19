package app.coroutine2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Static entry points that forward every argument unchanged to CoroutineBuildersImpl and add no
 * logic of their own.
 */
public final class CoroutineBuildersKt {
    /**
     * The int and Object arguments of the $default variants are passed through as given.
     */
    public static Job launchWithDefaults$default(CoroutineScope $this$launch, CoroutineContext context, CoroutineStart start, Function2 block, int i, Object obj) {
        return CoroutineBuildersImpl.launchWithDefaults$default($this$launch, context, start, block, i, obj);
    }

    public static final <T> Deferred<T> async(CoroutineScope $this$async, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2) {
        return CoroutineBuildersImpl.async($this$async, context, start, function2);
    }

    public static Deferred asyncWithDefaults$default(CoroutineScope $this$async, CoroutineContext context, CoroutineStart start, Function2 block, int i, Object obj) {
        return CoroutineBuildersImpl.asyncWithDefaults$default($this$async, context, start, block, i, obj);
    }

    public static final Job launch(CoroutineScope $this$launch, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> function2) {
        return CoroutineBuildersImpl.launch($this$launch, context, start, function2);
    }

    /**
     * Takes the caller's Continuation the way a suspend function does from Java, and returns the
     * impl's result unchanged.
     */
    public static final <T> Object withContext(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> continuation) {
        return CoroutineBuildersImpl.withContext(context, block, continuation);
    }
}
