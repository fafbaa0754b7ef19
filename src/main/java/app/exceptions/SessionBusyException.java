package app.exceptions;

/**
 * Thrown by EditorSdk.open while another editing session is still running.
 */
public class SessionBusyException extends Exception {
    public SessionBusyException(String message) {
        super(message);
    }
}
