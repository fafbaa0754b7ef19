package app.editor.api;

/**
 * Receives the editor's statistics events. Set on the SDK with setStatsSink.
 */
public interface EventLogger {
    void logError(String layoutId);
}
