/*
 * Title, message, option labels and listener for SingleOptionsDialogFragment.
 */
package app.dialog2;

public class OptionsDialogData {
    public String title;
    public String message;
    public String[] options;

    public OptionListener listener;
}
