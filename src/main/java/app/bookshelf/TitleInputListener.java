/*
 * Handles the two buttons of the project-title dialog. Cancel closes the dialog and clears the
 * fragment's isBusy. Confirm validates the text and, when it passes, closes the dialog and starts
 * a lost-font check whose result goes to FontCheckCallback.
 */
package app.bookshelf;

import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.cyvetra.android.design.progress.TTProgressLoading;

import app.cart.ProjectOpener;
import app.services.EditorServices;
import app.toast.ToastFactory;
import app.dialog2.InputListener;

import hd.tintint.l.android.R;

class TitleInputListener implements InputListener {
    final ProductDetailFragment owner;

    TitleInputListener(ProductDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLeftClick(DialogFragment dialog, String inputValue) {
        dialog.dismiss();
        owner.isBusy = false;
    }

    @Override
    public void onRightClick(DialogFragment dialog, String inputValue) {
        try {

            int maxChar = ProjectOpener.getMaxTitleLength(owner.productKey.replace("_", "-"));
            // Blank input keeps the dialog open and clears isBusy. Input over the product's limit,
            // for example 31 characters against 30, keeps the dialog open with isBusy still set,
            // so the user can shorten it.
            if (inputValue != null && inputValue.trim().length() >0 ) {
                if (inputValue.length() > maxChar) {
                    // 标题过长时保留输入框，让用户修改
                    ToastFactory.makeToast(owner.activity, owner.getString(R.string.com_tt_editor_max_char_tips_single_line, maxChar), 300).show();

                    return;
                }
            }else{
                ToastFactory.makeToast(owner.context, owner.getString(R.string.type_project_title), Toast.LENGTH_SHORT).show();
                owner.isBusy = false;
                return;
            }
            dialog.dismiss();
        } catch (Exception e) {
            // An exception during validation is only printed, and the font check below still runs.
            e.printStackTrace();
        }

        TTProgressLoading loading = TTProgressLoading.show(owner.context, "", false);

        EditorServices.projectApi.checkLostFont(inputValue,
                new FontCheckCallback(this, owner.activity, loading, inputValue));
    }
}
