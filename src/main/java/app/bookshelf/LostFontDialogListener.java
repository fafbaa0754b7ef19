/*
 * Button listener for the dialog shown when the font check could not run: either button creates
 * the project with the title the callback holds, then dismisses the dialog.
 */
package app.bookshelf;

import androidx.fragment.app.DialogFragment;

import app.dialog2.ButtonListener;

class LostFontDialogListener implements ButtonListener {
    final FontCheckCallback callback;
    LostFontDialogListener(FontCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLeftClick(DialogFragment dialog) {
        callback.titleListener.owner.createProject(callback.text);
        dialog.dismiss();
    }

    @Override
    public void onRightClick(DialogFragment dialog) {
        callback.titleListener.owner.createProject(callback.text);
        dialog.dismiss();
    }
}
