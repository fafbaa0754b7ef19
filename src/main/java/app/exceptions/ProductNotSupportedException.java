package app.exceptions;

/**
 * Thrown by EditorSdk.open for a product this version cannot edit.
 */
public class ProductNotSupportedException extends Exception {
    public ProductNotSupportedException(String message) {
        super(message);
    }
}
