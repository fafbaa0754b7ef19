/*
 * Texts and InputListener for an EditDialogFragment; only the strings survive state saving.
 */
package app.dialog2;

public class EditDialogData {
    public String leftText;
    public String rightText;
    public String title;
    public String hint;
    public String defaultText;
    public String subMessage;

    public InputListener listener;
}
