package app.dialog2;

import androidx.fragment.app.DialogFragment;

/**
 * Receives the current input text. The dialog stays open unless the implementation dismisses it.
 */
public interface InputListener {
    void onLeftClick(DialogFragment fragment, String text);
    void onRightClick(DialogFragment fragment, String text);
}
