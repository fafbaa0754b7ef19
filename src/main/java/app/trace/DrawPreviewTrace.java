package app.trace;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

/**
 * This is the custom performance trace to measure render-time of the project's
 * preview.
 */
public class DrawPreviewTrace {

    private static Trace trace;

    /**
     * Only one trace is held; a second start replaces the first before it stops. The preview name
     * becomes a metric counted once.
     */
    public static void startTrace(String previewName) {

        trace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_DRAW_PROJECT_PREVIEW");
        trace.incrementMetric(previewName, 1);
        trace.start();
    }

    /**
     * Must follow startTrace, since trace is null until then.
     */
    public static void stopTrace() {
        trace.stop();
    }
}
