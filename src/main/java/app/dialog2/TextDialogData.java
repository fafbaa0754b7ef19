/*
 * Title, message, button labels and listener for TextDialogFragment.
 */
package app.dialog2;

public class TextDialogData {
    public String title;
    public String message;
    public String leftText;
    public String rightText;

    public ButtonListener listener;
}
