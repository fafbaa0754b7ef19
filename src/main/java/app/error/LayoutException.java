package app.error;

/**
 * A project layout that could not be loaded, with the style and the XML that failed.
 */
public class LayoutException extends Exception {
    public String style;
    public String xml;

    public LayoutException(String message, Throwable cause, String style, String xml) {
        super(message, cause);
        this.style = style;
        this.xml = xml;
    }
}
