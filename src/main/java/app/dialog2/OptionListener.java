/*
 * Callbacks from SingleOptionsDialogFragment for a chosen row with its index, or for the cancel
 * button.
 */
package app.dialog2;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public interface OptionListener {
    void onItemClick(DialogFragment fragment, View view, int index);
    void onCancelClick(DialogFragment fragment);
}
