package app.cart;

import app.dialog2.TextDialogFragment;

public class DialogUtils {
    protected static TextDialogFragment dialog;

    /**
     * True only when the fragment exists, its dialog has been created and it is currently on
     * screen.
     */
    public static boolean isDialogShowing() {
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }
}
