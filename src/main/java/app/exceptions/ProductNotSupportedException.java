/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package app.exceptions;

public class ProductNotSupportedException extends Exception {
    public ProductNotSupportedException(String message) {
        super(message);
    }
}
