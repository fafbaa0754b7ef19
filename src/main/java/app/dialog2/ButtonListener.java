/*
 * Callbacks for TextDialogFragment's left and right buttons, given the clicked fragment.
 */
package app.dialog2;

import androidx.fragment.app.DialogFragment;

public interface ButtonListener {
    void onLeftClick(DialogFragment fragment);
    void onRightClick(DialogFragment fragment);
}
