package app.http;

/**
 * Passed along with an upload; declares no callbacks.
 */
public interface ProgressListener {
}
