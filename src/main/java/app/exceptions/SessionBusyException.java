/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package app.exceptions;

public class SessionBusyException extends Exception {
    public SessionBusyException(String message) {
        super(message);
    }
}
