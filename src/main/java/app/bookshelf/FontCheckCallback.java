/*
 * Receives the result of the lost-font check started from the title dialog and decides whether the
 * project gets created. perform closes the loading indicator and clears the fragment's isBusy
 * first, so the start button works again whatever the outcome, then branches on the result code.
 */
package app.bookshelf;

import android.app.Activity;

import com.cyvetra.android.design.progress.TTProgressLoading;

import app.dialog2.TextDialogFragment;
import app.services.EditorServices;
import app.util2.AppUtils;

import hd.tintint.l.android.R;

class FontCheckCallback extends EditorServices.ActivityAction {
    final TitleInputListener titleListener;
    final TTProgressLoading loading;
    final String text;
    FontCheckCallback(TitleInputListener titleListener, Activity activity, TTProgressLoading loading, String text) {
        super(activity);
        this.titleListener = titleListener;
        this.loading = loading;
        this.text = text;
    }

    @Override
    public void perform(int result, String description, String errorLog) {
        loading.dismiss();
        titleListener.owner.isBusy = false;
        // A result of 1 creates the project with the typed title. A result of -1 (the check could
        // not run) shows a confirm dialog whose buttons create the project anyway. A result of 0
        // shows a dialog with no listener, so no project is created; it shows the error log, or a
        // fallback message when AppUtils.isNullOrNullString rejects the log. Any other code only
        // closes the loading indicator.
        switch (result) {
            case -1:
                final TextDialogFragment lostDialog = TextDialogFragment.newInstance(
                        titleListener.owner.getString(R.string.cannot_get_project_info),
                        titleListener.owner.getString(R.string.cannot_check_lost_font_net), "", titleListener.owner.getString(R.string.confirm),
                        new LostFontDialogListener(this));
                lostDialog.show(titleListener.owner.getChildFragmentManager(), "LOST_FONT_");
                lostDialog.setCancelable(false);
                break;
            case 1:
                titleListener.owner.createProject(text);
                break;
            case 0:
                TextDialogFragment dialog = TextDialogFragment.newInstance(
                        titleListener.owner.getString(R.string.has_cannot_print_font),
                        AppUtils.isNullOrNullString(errorLog)? titleListener.owner.getString(R.string.cannot_check_lost_font_net) : errorLog,
                        "", "", null);
                dialog.show(titleListener.owner.getChildFragmentManager(), "LOST_FONT");
                dialog.setCancelable(false);
                break;
        }
    }
}
