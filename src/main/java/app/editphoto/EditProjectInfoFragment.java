/*
 * Edits a project's title, subtitle and author in a form that shows only the fields its
 * ProjectInfo marks visible, prefilled from the ProjectEditor singleton. One shared edit listener
 * handles typing and focus for all three fields: it updates a character counter and, when a field
 * loses focus, flags it if it is required and empty, and rechecks it if it earlier held
 * unprintable characters. The toolbar's done button checks the fields for emptiness and length,
 * then sends their combined text to a remote lost-font check. fontCheckCallback then either marks
 * the offending characters on each field or confirms through the callback. setCallback only takes
 * effect if called before restoreState reads it, and closeDialog calls the dismiss listener
 * directly, so that listener must be set before the form can close.
 */
package app.editphoto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.cyvetra.android.design.progress.TTProgressLoading;
import com.cyvetra.android.design.view.TTEditTextView;
import com.cyvetra.editor.TTCoreActivity;

import app.auth.BaseFragment;
import app.auth.ColorRes;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;

import app.dialog2.ButtonListener;
import app.dialog2.TextDialogData;
import app.dialog2.TextDialogFragment;

import app.editor.page.DeviceUtils;
import app.editor.page.TextFrameLocator;

import app.services.EditorServices;

import app.util2.AnimationUtils2;
import app.util2.AppUtils;

import app.card.ProjectEditor;

import app.util.ResourceUtils;

/**
 * activity is assigned in restoreState, so that hook must run before onActivityCreated and before
 * any listener or callback here fires.
 */
public class EditProjectInfoFragment extends BaseFragment {
    /**
     * Activity context taken in restoreState and used to create the loading dialog.
     */
    private Context context;
    private Resources resources;

    /* views */
    private View rootLayout;
    private Toolbar toolbar;

    /**
     * Three parallel sets of views, one per field; focusedField and the string tags choose between
     * them.
     */
    private LinearLayout titleGroup, subtitleGroup, authorGroup;
    private TextView titleLabel, subtitleLabel, authorLabel;
    private TextView titleTips, subtitleTips, authorTips;
    private TTEditTextView titleEdit, subtitleEdit, authorEdit;

    /**
     * Bar shown only while the soft keyboard covers the window. It holds a count/limit text for
     * the focused field and a done button that just hides the keyboard.
     */
    private RelativeLayout keyboardTipsGroup;
    private TextView keyboardCountText, doneButton;

    /**
     * Banner for transient errors; showTopTips fades it in and out again.
     */
    private TextView topTips;
    /* end - views */

    protected TTCoreActivity activity;
    /**
     * Shown while the done button's font check is pending and dismissed when fontCheckCallback
     * runs.
     */
    private TTProgressLoading loadingDialog;
    /**
     * Dialog for a failed font check. Its data title and message are rewritten on each failure
     * before it is shown.
     */
    private TextDialogFragment dialogHelper;

    /**
     * Per-field display settings. By default only the title is shown, and it is required. Each
     * limit's maxLines is compared with the field's text length, so it acts as a maximum character
     * count.
     */
    public static class ProjectInfo {
        public String titleLabelText = "Project Title", subtitleLabelText = "", authorLabelText = "";
        public boolean titleAllowEmpty = false, subtitleAllowEmpty = true, authorAllowEmpty = true;
        public boolean titleVisible = true, subtitleVisible = false, authorVisible = false;
        public TextFrameLocator.TextStyle titleLimit, subtitleLimit, authorLimit;
    }

    /**
     * getInfo and getDraftId are read once in restoreState. onConfirm receives the three field
     * texts when the form is accepted, and cancel is called after the back button closes it.
     */
    public interface ProjectInfoCallback {
        ProjectInfo getInfo();

        String getDraftId();

        boolean onConfirm(String title, String subTitle, String author);

        boolean cancel();
    }

    /**
     * Called by closeDialog just before the activity's back press pops this form.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * 0, 1 and 2 stand for title, subtitle and author, and -1 means none. Blur handling runs only
     * when this matches the field that lost focus, so a blur for a field not recorded as focused
     * does nothing.
     */
    private int focusedField;

    private ProjectInfoCallback callback;
    private DismissListener dismissListener;
    private ProjectInfo info;
    private String draftId;

    /**
     * Set false when the done check found unprintable characters and true when the check failed in
     * any other way. dialogCallback reads it to decide whether its confirm button submits.
     */
    private boolean canSubmit = true;
    /**
     * Each flag is set when the done check finds unprintable characters in that field. While a
     * flag is set, blurring its field starts checkFontsAsync, and a code of 1 from that check
     * clears it.
     */
    private boolean titleHasFontError = false;
    private boolean subtitleHasFontError = false;
    private boolean authorHasFontError = false;

    /**
     * Values loaded from ProjectEditor, compared in doneClickListener to detect an unchanged form.
     * They stay null for hidden fields.
     */
    private String initialTitle;
    private String initialSubtitle;
    private String initialAuthor;

    public void setCallback(ProjectInfoCallback callback) {
        this.callback = callback;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * The layout listener watches the root for keyboard changes. All three edits share one
     * listener and are told apart by tag. The keyboard bar's done button only hides the keyboard
     * and does not submit.
     */
    private void bindListeners() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        titleEdit.setListener(editTextListener);
        subtitleEdit.setListener(editTextListener);
        authorEdit.setListener(editTextListener);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.dismissKeyboard();
            }
        });
    }

    /**
     * Runs after every layout pass and compares the visible window frame with the root view's
     * height to decide whether a keyboard is open.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // r will be populated with the coordinates of your view
            // that area still visible.
            rootLayout.getWindowVisibleDisplayFrame(r);

            int navBarHeight = DeviceUtils.getNavigationBarHeight(activity);
            // Height of the root view hidden below the visible frame, whether by the keyboard or
            // the navigation bar. For example, with a root of 2000 px, r.bottom at 1200 and a 130
            // px nav bar, 800 > 130, so the keyboard bar is shown. When only the nav bar covers
            // the view, hiddenHeight is no more than navBarHeight and the bar stays hidden.
            int hiddenHeight = rootLayout.getRootView().getHeight() - r.bottom;
            // A zero or negative height means nothing covers the bottom of the root view.
            if (hiddenHeight > 0) {
                if (hiddenHeight > navBarHeight) {
                    keyboardTipsGroup.setVisibility(View.VISIBLE);
                } else {
                    keyboardTipsGroup.setVisibility(View.GONE);
                }
            } else {
                keyboardTipsGroup.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Shared by the title, subtitle and author edits; the tag each event carries is the one
     * setTagNames assigned.
     */
    private TTEditTextView.EditTextListener editTextListener =
            new TTEditTextView.EditTextListener() {

        @Override
        public void onErrorClicked(String tag, String errorMsg) {
            // The field's own error text is repeated in the top banner when its error icon is
            // tapped.
            showTopTips(errorMsg);
        }

        @Override
        public void onFocusChanged(String tag, boolean focused) {
            // On focus, the keyboard counter switches to this field and its index is recorded. An
            // unknown tag leaves focusedField unchanged.
            if (focused) {
                updateCounter(tag);

                if (tag.equals("edit_title")) {
                    focusedField = 0;
                }
                else if (tag.equals("edit_subtitle")) {
                    focusedField = 1;
                }
                else if (tag.equals("edit_author")) {
                    focusedField = 2;
                }
            }
            else {
                // Resetting focusedField to -1 first means a repeated blur event for the same
                // field does no work.
                if (focusedField == 0 && tag.equals("edit_title")) {
                    focusedField = -1;
                    // A required title left empty gets the cannot-be-empty error; the same message
                    // string is used for all three fields.
                    if (AppUtils.isNullOrNullString(titleEdit.getText()) &&
                            !info.titleAllowEmpty)
                    {
                        String errorMsg = activity.getResources()
                                .getString(StringResources.com_tt_editor_title_cannot_empty);
                        titleEdit.showError(errorMsg);
                    }
                    // A field is rechecked over the network only if an earlier check flagged it,
                    // so fields that passed cause no request.
                    if (titleHasFontError) {
                        checkFontsAsync(titleEdit.getText(), "edit_title");
                    }
                }
                else if (focusedField == 1 && tag.equals("edit_subtitle")) {
                    focusedField = -1;
                    if (AppUtils.isNullOrNullString(subtitleEdit.getText()) &&
                            !info.subtitleAllowEmpty)
                    {
                        String errorMsg = activity.getResources()
                                .getString(StringResources.com_tt_editor_title_cannot_empty);
                        subtitleEdit.showError(errorMsg);
                    }

                    if (subtitleHasFontError) {
                        checkFontsAsync(subtitleEdit.getText(), "edit_subtitle");
                    }
                }
                else if (focusedField == 2 && tag.equals("edit_author")) {
                    focusedField = -1;
                    if (AppUtils.isNullOrNullString(authorEdit.getText()) &&
                            !info.authorAllowEmpty)
                    {
                        String errorMsg = activity.getResources()
                                .getString(StringResources.com_tt_editor_title_cannot_empty);
                        authorEdit.showError(errorMsg);
                    }
                    if (authorHasFontError) {
                        checkFontsAsync(authorEdit.getText(), "edit_author");
                    }
                }
            }
        }

        @Override
        public void onTextChanged(String tag, String text) {
            // Every keystroke refreshes the count/limit text and its colour for the edited field.
            updateCounter(tag);
        }
    };

    /**
     * Steps in order: an unchanged form closes and confirms at once with no font check. Otherwise
     * any empty required field stops it, then any over-limit visible field, and only after both
     * pass does the remote font check start.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = titleEdit.getText();
            String subtitle = subtitleEdit.getText();
            String author = authorEdit.getText();

            // Hidden fields keep a null initial value and equals(null) is false. So this shortcut
            // is taken only when every initial value was loaded non-null and all three texts still
            // match.
            if (title.equals(initialTitle) &&
                    subtitle.equals(initialSubtitle) &&
                    author.equals(initialAuthor)){
                // no change
                closeDialog();

                // The callback still gets onConfirm here, with the unchanged texts, after the form
                // has closed.
                if (callback != null) {
                    callback.onConfirm(titleEdit.getText(),
                            subtitleEdit.getText(),
                            authorEdit.getText());
                }

                return;
            }

            // Any required field that is empty stops submission with one banner message; no single
            // field is marked.
            if (((!info.titleAllowEmpty) && ResourceUtils.isEqual(title, "")) ||
                    ((!info.subtitleAllowEmpty) && ResourceUtils.isEqual(subtitle, "")) ||
                    ((!info.authorAllowEmpty) && ResourceUtils.isEqual(author, "")) )
            {
                showTopTips(activity.getResources()
                        .getString(StringResources.com_tt_editor_title_cannot_empty));
                return;
            }
            // Title, then subtitle, then author: the first visible field over its limit is
            // reported and submission stops. For example, a 25-character title with a limit of 20
            // shows the title label, a space and the tip formatted with 20.
            if (info.titleVisible) {
                if (titleEdit.getText().length() > info.titleLimit.maxLines) {
                    String message = info.titleLabelText + " " + String.format(activity.getResources().getString(
                            StringResources.com_tt_editor_max_char_tips_single_line),
                            info.titleLimit.maxLines);
                    showTopTips(message);
                    return;
                }
            }
            if (info.subtitleVisible) {
                if (subtitleEdit.getText().length() > info.subtitleLimit.maxLines) {
                    String message = info.subtitleLabelText + " " + String.format(activity.getResources().getString(
                            StringResources.com_tt_editor_max_char_tips_single_line),
                            info.subtitleLimit.maxLines);
                    showTopTips(message);
                    return;
                }
            }
            if (info.authorVisible) {
                if (authorEdit.getText().length() > info.authorLimit.maxLines) {
                    String message = info.authorLabelText + " " + String.format(activity.getResources().getString(
                            StringResources.com_tt_editor_max_char_tips_single_line),
                            info.authorLimit.maxLines);
                    showTopTips(message);
                    return;
                }
            }

            // check font
            loadingDialog.show();

            // All three fields are checked in one request. The answer does not say which field a
            // character came from, so fontCheckCallback matches the characters back to each field.
            String allText = title + subtitle + author;
            // fontCheckCallback was built in a field initializer while activity was still null.
            // This action is built with the current activity and only forwards to it.
            EditorServices.projectApi.checkLostFont(allText, new EditorServices.ActivityAction(activity) {

                @Override
                public void perform(int code, String masters, String result) {
                    fontCheckCallback.perform(code, masters, result);
                }
            });
        }
    };


    /**
     * The form closes first, then the callback hears of the cancel.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeDialog();
            if (callback != null) callback.cancel();
        }
    };

    /**
     * Being a field initializer, this runs when the fragment is constructed, so the activity
     * passed here is null.
     */
    final EditorServices.ActivityAction fontCheckCallback = new EditorServices.ActivityAction(activity) {

        @Override
        public void perform(int code, String masters, String result) {
            // The loading dialog goes away whatever the outcome.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Any code other than 1, or a missing callback, is treated as a failure. canSubmit is
            // reset to true here, and only the lost-font branch below sets it false.
            if (callback == null || code != 1) {
                // check failed
                canSubmit = true;

                // The shared dialog data is reset to the generic title and message each time,
                // because an earlier timeout or HTTP failure may have replaced the title.
                TextDialogData data = dialogHelper.getData();
                data.title = getString(StringResources.com_tt_editor_has_unknown_error);
                data.message = getString(StringResources.com_tt_editor_cannot_check_lost_font);

                // The unprintable characters are the text after the first "： " in result;
                // split(...)[1] keeps only the piece between the first and any second separator.
                if (masters.equalsIgnoreCase("got lost font.")) {
                    String lostFont = result.split("： ")[1];
                    String[] fieldText = new String[3];

                    // For each field, every character of lostFont that appears in that field is
                    // collected. For example, lostFont "ab" and a title "xa" give "a", so only the
                    // title gets an error.
                    for (int i = 0; i < 3; i++) {
                        StringBuilder message = new StringBuilder();

                        switch (i) {
                            case 0:
                                fieldText[i] = titleEdit.getText();
                                break;
                            case 1:
                                fieldText[i] = subtitleEdit.getText();
                                break;
                            case 2:
                                fieldText[i] = authorEdit.getText();
                                break;
                        }

                        String fieldValue = fieldText[i];


                        int count = lostFont.codePointCount(0, lostFont.length());
                        for(int j = 0, codePoint; j < lostFont.length(); j += Character.charCount(codePoint))
                        {
                            codePoint = lostFont.codePointAt(j);
                            // The substring spans the whole code point, so a character outside the
                            // Basic Multilingual Plane is matched as a single unit and not as half
                            // of a surrogate pair.
                            String character = lostFont.substring(j, j + Character.charCount(codePoint));
                            if (fieldValue.contains(character)) {
                                message.append(character);
                            }
                        }

                        // The error heading goes in front of the field's characters, and the
                        // field's flag is set so that blurring it later rechecks it.
                        if (message.length() > 0) {
                            message.insert(0, getString(StringResources.com_tt_editor_font_cannot_print) + "\n");

                            switch (i) {
                                case 0:
                                    titleEdit.showError(message.toString());
                                    titleHasFontError = true;
                                    break;
                                case 1:
                                    subtitleEdit.showError(message.toString());
                                    subtitleHasFontError = true;
                                    break;
                                case 2:
                                    authorEdit.showError(message.toString());
                                    authorHasFontError = true;
                                    break;
                            }
                        }
                    }

                    StringBuilder sb = new StringBuilder();
                    // The banner lists every unprintable character, wherever it was found.
                    sb.append(getString(StringResources.com_tt_editor_font_cannot_print) + "\n" + lostFont);
                    showTopTips(sb.toString());

                    // Submission is blocked and neither the dialog nor the callback is used; the
                    // user must edit and press done again.
                    canSubmit = false;
                    return;
                }

                // current exception
                if (masters.equals("{TIMEOUT}")) {
                    data.title = getString(StringResources.com_tt_editor_connetion_timed_out);
                }
                else if (masters.equals("{HTTPSTATUS}")) {
                    // The status is read between index 1 and the first ")", so a result of "(404)
                    // ..." gives 404. Integer.parseInt throws if those characters are not digits.
                    String statusText = result.substring(1, result.indexOf(")"));
                    int httpStatus = Integer.parseInt(statusText);

                    data.title = String.format(
                            getString(StringResources.com_tt_editor_exception_http_status),
                            httpStatus);
                }

                // show lost font
                dialogHelper.showWithData(getFragmentManager(), "CHECK_LOST_FONT", data);
                return;
            }

            // Success means code 1 with a callback present: the form closes and the callback
            // receives the current texts.
            closeDialog();
            // noinspection ConstantConditions
            callback.onConfirm(titleEdit.getText(),
                    subtitleEdit.getText(),
                    authorEdit.getText());
        }
    };


    /**
     * Checks a single field's text on a new thread. If characters are lost, the error is shown on
     * that field and its flag stays set. A code of 1 clears the flag and the error, and field must
     * be one of the three edit tags.
     */
    private void checkFontsAsync(final String text, final String field) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                EditorServices.projectApi.checkLostFont(text, new EditorServices.ActivityAction(activity) {

                    @Override
                    public void perform(int code, String masters, String result) {
                        // The flag is left set on this path, so the next blur of the field checks
                        // it again.
                        if (masters.equalsIgnoreCase("got lost font.")) {
                            String lostFont = result.split("： ")[1];

                            StringBuilder sb = new StringBuilder();
                            sb.append(activity.getString(StringResources.com_tt_editor_font_cannot_print) + "\n" + lostFont);

                            if (field.equals("edit_title")) {
                                titleEdit.showError(sb.toString());
                            }
                            else if (field.equals("edit_subtitle")) {
                                subtitleEdit.showError(sb.toString());
                            }
                            else if (field.equals("edit_author")) {
                                authorEdit.showError(sb.toString());
                            }
                        }
                        else if (code == 1) {
                            // okay
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Flags and views are changed inside runOnUiThread; the other
                                    // three tags are ignored.
                                    if (field.equals("edit_title")) {
                                        titleHasFontError = false;
                                        titleEdit.hideErrorButton();
                                    }
                                    else if (field.equals("edit_subtitle")) {
                                        subtitleHasFontError = false;
                                        subtitleEdit.hideErrorButton();
                                    }
                                    else if (field.equals("edit_author")) {
                                        authorHasFontError = false;
                                        authorEdit.hideErrorButton();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * The failure dialog is shown only after canSubmit has been set true, so its confirm button
     * closes the form and submits the texts without a passed font check.
     */
    ButtonListener dialogCallback = new ButtonListener() {

        @Override
        public void onRightClick(DialogFragment dialog) {
            dialog.dismiss();

            // no font problem
            if (canSubmit) {
                closeDialog();
                callback.onConfirm(titleEdit.getText(),
                        subtitleEdit.getText(),
                        authorEdit.getText());
            }
        }

        @Override
        public void onLeftClick(DialogFragment dialog) {
            // Only the dialog closes, and the form stays open for editing.
            dialog.dismiss();
        }
    };


    /**
     * The listener runs before the back press so the host hears of the dismissal before this
     * fragment is popped.
     */
    private void closeDialog() {
        dismissListener.onDismiss();
        activity.onBackPressed();
    }


    /**
     * Inflates a custom toolbar view whose back button cancels and whose done button submits. It
     * replaces all of the toolbar's children, and zero insets let the view span the toolbar's full
     * width.
     */
    private void setupToolbar(String title) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(LayoutRes.com_tt_editor_toolbar_edit_base_transparent, null);

        // title
        TextView txtActionTitle = (TextView)
                view.findViewById(IdRes.txt_action_title);
        txtActionTitle.setText(title);

        ImageButton btnLeft = (ImageButton) view.findViewById(IdRes.action_back);
        btnLeft.setOnClickListener(cancelClickListener);

        Button btnRight = (Button) view.findViewById(IdRes.action_done);
        btnRight.setOnClickListener(doneClickListener);
        // Passing the current typeface keeps the button's font family and only makes it bold.
        btnRight.setTypeface(btnRight.getTypeface(), Typeface.BOLD);

        toolbar.removeAllViews();
        toolbar.addView(view);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    /**
     * These tags are the keys the edit listener, updateCounter and checkFontsAsync compare
     * against; changing one means changing the matching strings there too.
     */
    private void setTagNames() {
        titleEdit.setTagName("edit_title");
        subtitleEdit.setTagName("edit_subtitle");
        authorEdit.setTagName("edit_author");
    }

    /**
     * count is the UTF-16 length. A 25-character text with a limit of 20 shows "25 / 20" in the
     * tint colour, and an unknown tag shows "0 / 0" in grey, since 0 > 0 is false.
     */
    private void updateCounter(String tag) {
        TextView tipsText;

        int count = 0;
        int limit;

        if (tag.equals("edit_title")) {
            count = titleEdit.getText().length();
            limit = info.titleLimit.maxLines;
            tipsText = titleTips;
        }
        else if (tag.equals("edit_subtitle")) {
            count = subtitleEdit.getText().length();
            limit = info.subtitleLimit.maxLines;
            tipsText = subtitleTips;
        }
        else if (tag.equals("edit_author")) {
            count = authorEdit.getText().length();
            limit = info.authorLimit.maxLines;
            tipsText = authorTips;
        }
        else {
            tipsText = null;
            limit = 0;
        }

        String text = count + " / " + limit;
        keyboardCountText.setText(text);

        if (count > limit) {
            if (tipsText != null) {
                tipsText.setTextColor(activity.getResources().getColor(
                        ColorRes.colorTinTint2));
            }
            keyboardCountText.setTextColor(activity.getResources().getColor(
                    ColorRes.colorTinTint2));
        }
        else {
            if (tipsText != null) {
                tipsText.setTextColor(activity.getResources().getColor(
                        ColorRes.colorGray3));
            }
            keyboardCountText.setTextColor(activity.getResources().getColor(
                    ColorRes.colorGray2));
        }
    }

    /**
     * The banner fades in over 300 ms, and 4000 ms after that fade ends it fades out over 300 ms.
     * The Handler is created on the calling thread's looper, so this expects the UI thread.
     */
    public void showTopTips(String message) {
        topTips.setVisibility(View.VISIBLE);
        topTips.setText(message);
        topTips.setBackgroundColor(activity.getResources().getColor(ColorRes.com_tt_editor_editphoto_error_bg));

        AnimationUtils2.fadeIn(topTips, 300, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AnimationUtils2.fadeOut(topTips, 300, null);
                    }
                }, 4000);
            }
        });
    }

    /**
     * Looks up every view by id from the inflated layout; nothing is configured here.
     */
    @Override
    protected void initViews(View view) {
        rootLayout = findView(view, IdRes.root_layout);
        toolbar = (Toolbar) findView(view, IdRes.toolBar);

        titleGroup = (LinearLayout) findView(view, IdRes.ll_project_title_group);
        titleLabel = (TextView) findView(view, IdRes.tv_title_title);
        titleTips = (TextView) findView(view, IdRes.tv_title_tips);
        titleEdit = (TTEditTextView) findView(view, IdRes.ttedit_title);

        subtitleGroup = (LinearLayout) findView(view, IdRes.ll_project_subtitle_group);
        subtitleLabel = (TextView) findView(view, IdRes.tv_subtitle_title);
        subtitleTips = (TextView) findView(view, IdRes.tv_subtitle_tips);
        subtitleEdit = (TTEditTextView) findView(view, IdRes.ttedit_subtitle);

        authorGroup = (LinearLayout) findView(view, IdRes.ll_project_author_group);
        authorLabel = (TextView) findView(view, IdRes.tv_author_title);
        authorTips = (TextView) findView(view, IdRes.tv_author_tips);
        authorEdit = (TTEditTextView) findView(view, IdRes.ttedit_author);

        keyboardTipsGroup = (RelativeLayout) findView(view, IdRes.rl_keyboard_tips_group);
        keyboardCountText = (TextView) findView(view, IdRes.tv_keyboard_tips_count);
        doneButton = (TextView) findView(view, IdRes.tv_keyboard_done);

        topTips = (TextView) findView(view, IdRes.tv_top_tips);
    }

    @Override
    protected void setupViews() {

    }

    /**
     * Takes the activity, lets the window resize for the keyboard and creates the loading dialog.
     * It then reads the callback's settings, hides all three groups and reveals only the visible
     * ones, each with its label, limit tip and initial text.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        context = getActivity();
        resources = getResources();

        activity = (TTCoreActivity) getActivity();
        // Resizing the window for the keyboard is what lets layoutListener see the keyboard as a
        // gap below the visible frame.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        loadingDialog = TTProgressLoading.getInstance(context, "", false);

        if (callback != null) {
            info = callback.getInfo();
            draftId = callback.getDraftId();
        }

        // The default settings apply when there is no callback or it returns null.
        if (info == null) info = new ProjectInfo();
        // All groups are hidden first, so only the fields whose flags are set end up visible.
        titleGroup.setVisibility(View.GONE);
        subtitleGroup.setVisibility(View.GONE);
        authorGroup.setVisibility(View.GONE);

        ProjectEditor editor = ProjectEditor.getInstance();
        editor.getProduct();

        if (info.titleVisible) {
            titleGroup.setVisibility(View.VISIBLE);

            // load content
            initialTitle = ProjectEditor.getInstance().getTitle();

            titleLabel.setText(info.titleLabelText);
            titleTips.setText(String.format(
                    getString(StringResources.com_tt_editor_max_char_tips_single_line),
                    info.titleLimit.maxLines));

            titleEdit.setText((initialTitle == null) ? "" : initialTitle);
        }
        if (info.subtitleVisible) {
            subtitleGroup.setVisibility(View.VISIBLE);

            // load content
            initialSubtitle = ProjectEditor.getInstance().getSubTitle();

            subtitleLabel.setText(info.subtitleLabelText);
            subtitleTips.setText(String.format(
                    getString(StringResources.com_tt_editor_max_char_tips_single_line),
                    info.subtitleLimit.maxLines));

            subtitleEdit.setText((initialSubtitle == null) ? "" : initialSubtitle);
        }
        if (info.authorVisible) {
            authorGroup.setVisibility(View.VISIBLE);

            // load content
            initialAuthor = ProjectEditor.getInstance().getAuthor();

            authorLabel.setText(info.authorLabelText);
            authorTips.setText(String.format(
                    getString(StringResources.com_tt_editor_max_char_tips_single_line),
                    info.authorLimit.maxLines));

            authorEdit.setText((initialAuthor == null) ? "" : initialAuthor);
        }

        // Created once with the generic error texts and a confirm button, and wired to
        // dialogCallback.
        dialogHelper = TextDialogFragment.newInstance(
                getString(StringResources.com_tt_editor_has_unknown_error),
                getString(StringResources.com_tt_editor_cannot_check_lost_font),
                "",
                getString(StringResources.confirm),
                dialogCallback);
    }

    @Override
    protected void releaseResources() {
        // Added before the view was attached, the listener sits on the window's observer, which
        // the detached rootLayout no longer reaches.
        if (activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void clearData() {

    }

    @Override
    protected int getLayoutResId() {
        // Layout that holds every view initViews looks up.
        return LayoutRes.com_tt_editor_edit_project_info_view2;
    }


    /**
     * Tells the activity this fragment is on top, then builds the toolbar. setTagNames runs before
     * bindListeners, so the first focus or text event already carries a tag.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.onTopFragmentChanged(this);

        // setup views
        setupToolbar(getString(StringResources.com_tt_editor_project_info));
        setTagNames();
        bindListeners();
    }

}
