/*
 * Full-screen editor for one template text frame: the user types in an EditText while a zoomable
 * preview shows the text as a rendered image. Each edit clears the checked flag, and a Timer runs
 * CheckTextTask two seconds after the last change. checkText hands a TextRecognizeTask to the
 * frame, onCheckResult records any error and posts the recognized text to ResultHandler, and
 * renderText then downloads and shows the rendered bitmap. The first check starts only after the
 * keyboard height is known and updateTextFrameSize has computed the preview scale. All data comes
 * from the Callback, and results go back to it.
 */
package app.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.otaliastudios.zoom.ZoomEngine;
import com.otaliastudios.zoom.ZoomLayout;
import com.cyvetra.android.design.view.TTTextFrameView;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.TTCoreActivity;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import app.auth.ColorRes;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;
import app.card.ProjectEditor;
import app.editor.check.TextRecognizeTask;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.editor.helper.TextFrameUrls;
import app.sticker.Page2;
import app.util2.AnimationUtils2;
import app.util2.AppUtils;

public class EditTextDialog extends DialogFragment {

    private Dialog dialog;
    private Activity activity;
    private TextView cancelButton;
    private TextView doneButton;
    private View rootView;
    private EditText editText;
    /**
     * Last keyboard height in pixels seen by the layout listener; only a change in it resizes the
     * preview.
     */
    private int keyboardHeight;
    private TextView countTips;
    private ZoomLayout zoomLayout;
    private TTTextFrameView textFrameView;
    /**
     * Preview pixels per template width unit, set in updateTextFrameSize; used for the render URL
     * resolution and for sizing the shown bitmap.
     */
    private float scale;
    private ProjectEditor project;
    private TextFrame textFrame;
    /**
     * Debounce timer, replaced on every edit because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer timer;
    /**
     * Text of the most recent check: first the text sent for recognition, then the recognized text
     * returned; it is passed to submit.
     */
    private String lastText;
    /**
     * Character limit for project-bound frames; any value of 0 or less, such as the -1 default,
     * disables the counter and the length error.
     */
    private int maxLength;
    private ImageView dropIcon;
    private TextView tipsView;
    /**
     * True only after a check has finished for the current text; the done button requires it.
     */
    private boolean textChecked = false;
    /**
     * Guards the single initial check started from updateTextFrameSize, so later keyboard resizes
     * do not start more checks.
     */
    private boolean checkStarted = false;
    private ResultHandler resultHandler;
    /**
     * Message from the last check's error, empty when the check passed; it is sent with submit.
     */
    private String errorMessage;
    private int layoutType;
    private Callback callback;
    private TextView titleView;
    private String originalText;
    private Page2.TextFrame2 textStyle;

    /**
     * The layout type goes into the arguments, which onCreate reads back, but the callback is kept
     * only in a field through setCallback.
     */
    public static EditTextDialog newInstance(int type, Callback callback) {

        EditTextDialog fragment = new EditTextDialog();
        fragment.setCallback(callback);

        Bundle args = new Bundle();
        args.putInt(EXTRA_EDIT_TYPE, type);

        fragment.setArguments(args);

        return fragment;
    }

    private static String EXTRA_EDIT_TYPE = "com.cyvetra.editor.customwidget.EditTextDialog.EDIT_TYPE";

    private void bindListeners() {
        // With SOFT_INPUT_ADJUST_RESIZE the visible frame shrinks when the keyboard opens, so
        // screen height minus the visible bottom gives the keyboard height; for example 2400 minus
        // 1500 gives 900. A value that does not exceed the navigation bar height is ignored, so
        // the bar alone is not taken for a keyboard.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootView.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                int navHeight = AppUtils.getNavigationBarHeight(activity);
                if (keypadHeight > 0 && keypadHeight > navHeight) {

                    // The preview is recomputed only when the height actually changes, because
                    // global layout fires on every layout pass.
                    if (keyboardHeight != keypadHeight) {
                        keyboardHeight = keypadHeight;

                        updateTextFrameSize();
                    }
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit invalidates the previous result: done is blocked, and the preview shows
                // the loading indicator until the next render.
                textChecked = false;
                textFrameView.clearImage(activity);
                textFrameView.showIndicator(activity);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCounter();
                // Cancelling the pending timer and scheduling a fresh one means the check runs
                // only 2000 ms after the last change.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new CheckTextTask(s.toString()), 2000);
            }
        });

        textFrameView.setListener(new TTTextFrameView.FrameListener() {
            @Override
            public void onFrameClicked() {

            }

            @Override
            public void onErrorClicked(String errorMessage) {
                showErrorTip(errorMessage);
            }
        });

        cancelButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                // isRapidClick, inherited from ClickThrottle, drops repeated taps.
                if (super.isRapidClick()) {
                    return;
                }

                // Unchanged text cancels at once; changed text is confirmed first through
                // confirmCancel.
                if (isTextChanged()) {
                    confirmCancel();
                } else {
                    callback.cancel();
                    dialog.dismiss();
                }
            }
        });

        doneButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (super.isRapidClick()) {
                    return;
                }

                // Submitting needs a finished check and no recognition task pending on the frame;
                // otherwise a wait toast is shown.
                if (textChecked && !textFrame.isCheckText()) {
                    String text = editText.getText().toString();
                    // Project-bound "$" frames drop surrounding whitespace, matching the trimmed
                    // text that CheckTextTask sent for checking.
                    if (textFrame.name.startsWith("$")) {
                        text = text.trim();
                    }

                    text = text.replaceAll("\\s +$","");

                    callback.submit(text, lastText, errorMessage);
                    dismiss();
                } else {
                    Toast.makeText(activity, activity.getString(StringResources.com_tt_editor_text_check_pls_wait), Toast.LENGTH_SHORT).show();
                }
            }
        });

        zoomLayout.getEngine().addListener(new ZoomEngine.Listener() {
            @Override
            public void onUpdate(ZoomEngine engine, Matrix matrix) {
                // Reads the zoom from the matrix scale entries. The drop icon and title are hidden
                // while either axis is above 1 and shown again otherwise.
                float[] values = new float[9];
                matrix.getValues(values);
                float currentScaleX = values[Matrix.MSCALE_X];
                float currentScaleY = values[Matrix.MSCALE_Y];
                if (currentScaleX > 1 || currentScaleY > 1) {
                    dropIcon.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    dropIcon.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onIdle(ZoomEngine engine) {

            }
        });
    }

    private boolean isTextChanged() {
        // Compares with the frame's stored text captured in loadFrame, not with the project title,
        // subtitle or author that loadFrame may have put in the field instead.
        return !originalText.equals(editText.getText().toString());
    }

    /**
     * Synchronized with onCheckResult, so starting a check and applying a result do not
     * interleave. It is called from the timer thread through CheckTextTask and from
     * updateTextFrameSize.
     */
    private synchronized void checkText(String text) {
        textFrameView.setFrameStyle(activity, 4);
        textFrameView.hideErrorImage(activity);

        lastText = text;

        // Empty text needs no recognition: it counts as checked at once, and renderText clears the
        // preview.
        if (AppUtils.isNullOrNullString(text)) {
            textChecked = true;
            renderText(text);
        } else {
            // The text goes through the style's toVerticalLayout before recognition. The frame
            // holds the task, and onCheckResult later calls clearCheckTextTask; done and
            // renderText consult isCheckText to see whether a task is pending.
            String watermarked = textStyle.toVerticalLayout(text);
            watermarked = watermarked.replaceAll("\\s +$","");
            boolean allowLowResolution = TextFrameUrls.isTextAllowed(project.getProduct(), callback.getPage());
            TextRecognizeTask task = new TextRecognizeTask(activity, textStyle, textFrame, watermarked, allowLowResolution);
            task.setListener(new TextRecognizeTask.TextResultListener() {
                @Override
                public void onTextResult(TextFrame textFrame, int textFrameWidth, String result, String fontUrl, String recognizedText, String isReachBoundry, String blackListedFonts, int maxCount) {
                    onCheckResult(textFrame, textFrameWidth, result, fontUrl, recognizedText, isReachBoundry, blackListedFonts, maxCount);
                }
            });
            textFrame.checkText(task);
        }
    }

    private void bindViews(View rootView) {
        // rootView becomes the inner root_layout rather than the inflated view, and it is this
        // view that the keyboard listener observes.
        this.rootView = rootView.findViewById(IdRes.root_layout);
        this.cancelButton = (TextView) rootView.findViewById(IdRes.tv_cancel);
        this.doneButton = (TextView) rootView.findViewById(IdRes.tv_done);
        this.countTips = (TextView) rootView.findViewById(IdRes.tv_text_count_tips);
        this.titleView = (TextView) rootView.findViewById(IdRes.tv_text_frame_title);
        this.zoomLayout = (ZoomLayout) rootView.findViewById(IdRes.zoomlayout_display_textframe_group);
        this.textFrameView = rootView.findViewById(IdRes.tt_text_display);
        this.editText = (EditText) rootView.findViewById(IdRes.et_text);
        this.dropIcon = (ImageView) rootView.findViewById(IdRes.iv_drop_icon);
        this.tipsView = (TextView) rootView.findViewById(IdRes.tv_tips);
    }

    private void initialize() {
        // loadFrame must run first because it sets project, textFrame, textStyle and maxLength,
        // which setupHeader reads.
        loadFrame();

        setupHeader();
    }

    private void loadFrame() {
        errorMessage = "";

        project = callback.getProject();
        textFrame = callback.getTextFrame();
        textStyle = callback.getTextStyle();

        resultHandler = new ResultHandler();

        maxLength = -1;
        String text = textFrame.value_textData;
        originalText = text;
        // Frames whose name starts with "$" are bound to project fields
        if (textFrame.name.startsWith("$")) {
            // Each known field takes the project's current value and the product's limit; any
            // other "$" name keeps the frame text and has no limit.
            if (textFrame.name.equals("$__PROJECT_TITLE__")) {
                text = project.getTitle();
                maxLength = ProductTemplates.getTitleMaxLength(project.getProduct());
            } else if (textFrame.name.equals("$__PROJECT_SUBTITLE__")) {
                text = project.getSubTitle();
                maxLength = ProductTemplates.getSubtitleMaxLength(project.getProduct());
            } else if (textFrame.name.equals("$__PROJECT_AUTHOR__")) {
                text = project.getAuthor();
                maxLength = ProductTemplates.getAuthorMaxLength(project.getProduct());
            }
        }
        // setText runs before bindListeners adds the TextWatcher, so loading the text schedules no
        // check, and the timer below exists before the watcher first fires.
        editText.setText(text);

        timer = new Timer();
    }

    private void updateTextFrameSize() {
        // Fits the template's aspect ratio into the zoom area, minus 16 dp padding on each side
        // and, in height, minus the drop icon and the title.
        int currentHeight = zoomLayout.getMeasuredHeight();

        int frameHeight = currentHeight - AppUtils.dpToPx(activity, 16) * 2 - dropIcon.getMeasuredHeight() - titleView.getMeasuredHeight();

        int frameWidth = zoomLayout.getMeasuredWidth() - AppUtils.dpToPx(activity, 16) * 2;

        int maxWidth = zoomLayout.getMeasuredWidth() - AppUtils.dpToPx(activity, 16) * 2;
        int maxHeight = zoomLayout.getMeasuredHeight() - AppUtils.dpToPx(activity, 16) * 2;

        zoomLayout.getEngine().setContentSize(maxWidth, maxHeight);

        float originW = textStyle.getWidth();
        float originH = textStyle.getHeight();

        float checkWidth = frameWidth;
        float checkHeight = (frameWidth / originW) * originH;

        // When fitting the width makes the frame too tall, the height is fitted instead. For
        // example, a frame of 1000 x 400 and a template of 500 x 300 give a height of 600, which
        // is too tall, so the height becomes 400, the width 400 / 300 * 500 ≈ 666.7, and the scale
        // ≈ 1.33.
        if (checkHeight > frameHeight) {

            checkHeight = frameHeight;
            checkWidth = (frameHeight / originH) * originW;
        }

        textFrameView.setFrameSize((int) (checkWidth), (int) checkHeight);


        scale = checkWidth / originW;

        // A non-positive scale occurs, for example, when the zoom layout has no width yet and
        // frameWidth goes negative; this ends in the load error alert and a logged error.
        if (this.scale <= 0) {
            showLoadError();
            EditorSdk.getInstance().getStatsSink().logError(callback.getPage().layoutId);
        } else {
            textFrameView.setFrameStyle(activity, 4);

            // The first successful sizing starts the initial check; later sizings only reset the
            // frame style.
            if (!checkStarted) {
                checkStarted = true;
                checkText(editText.getText().toString());
            }
        }
    }

    private void renderText(String text) {

        if (AppUtils.isNullOrNullString(text)) {
            textFrameView.clearImage(activity);
            textFrameView.hideIndicator(activity);
        } else {

            // The image is built from a new TextFrame made from the frame, with a white font
            // color.
            TextFrame newTextFrame = new TextFrame(textFrame);
            newTextFrame.setFontColor("#FFFFFF");

            boolean allowLowResolution = TextFrameUrls.isTextAllowed(project.getProduct(), callback.getPage());
            // The URL asks for three times the preview scale, so the image is denser than its size
            // on screen.
            final String url = TextFrameUrls.buildTextImageUrl(text,
                    newTextFrame, textStyle, scale * 3.0f, allowLowResolution);

            // Glide's future blocks, so the download runs on an AsyncTask background thread with a
            // 60-second timeout; views are touched only through runOnUiThread.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // Integer.MIN_VALUE requests the bitmap in its original size
                        final Bitmap bitmap =
                                Glide.with(activity)
                                        .asBitmap()
                                        .load(url)
                                        .apply(RequestOptions.timeoutOf(60*1000))
                                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                        .get();
                        if (activity != null) {

                            // If a newer check has started meanwhile, this image belongs to stale
                            // text, so it is dropped and the indicator stays on for the newer
                            // render.
                            if (textFrame.isCheckText()) {
                                return null;
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textFrameView.setImage(activity, bitmap
                                            , scale
                                            , (int) (textStyle.getWidth() * scale)
                                            , (int) (textStyle.getHeight() * scale)
                                            , textStyle.getTextMode()
                                            , textFrame.textAlign);
                                    textFrameView.hideIndicator(activity);
                                }
                            });
                        }

                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        // A failed load hides the indicator unless a newer check is pending; an
                        // interruption is only logged.
                        if (activity != null && !textFrame.isCheckText()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textFrameView.hideIndicator(activity);
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    private void setupHeader() {
        editText.requestFocus();
        textFrameView.setFrameStyle(activity, 4);

        String title = ProductHelper.getProjectFieldLabel(activity, project,
                textFrame.name, callback.getType());
        titleView.setText(title);

        // The counter is shown only for fields that have a limit.
        if (maxLength > 0) {
            countTips.setVisibility(View.VISIBLE);
            updateCounter();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views exist by now because onCreateView ran; initialize must come before bindListeners,
        // as explained in loadFrame.
        initialize();

        bindListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        // Type 1 selects the vertical layout in onCreateView; any other value selects the
        // horizontal one.
        layoutType = getArguments().getInt(EXTRA_EDIT_TYPE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                // Back press follows the same rule as the cancel button.
                if (isTextChanged()) {
                    confirmCancel();
                } else {
                    callback.cancel();
                    dialog.dismiss();
                }
            }
        };

        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // ADJUST_RESIZE shrinks the window for the keyboard, and the global layout listener
        // measures that change.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setTitle(null);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        if (layoutType == 1) {
            view = inflater.inflate(LayoutRes.com_tt_editor_edit_textframe_text_vertical, container, false);
        } else {
            view = inflater.inflate(LayoutRes.com_tt_editor_edit_textframe_text_horizontal, container, false);
        }

        bindViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            // Stops a pending check so it cannot run against destroyed views.
            timer.cancel();
        }
        super.onDestroyView();
    }

    private void confirmCancel() {
        new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle(getActivity().getString(StringResources.com_tt_editor_editphoto_cancel_confirm_title))
                .setMessage(getActivity().getString(StringResources.com_tt_editor_editphoto_cancel_confirm_message))
                .setPositiveButton(StringResources.com_tt_editor_editphoto_cancel_confirm_btn_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                        // Dismisses the editor itself through the outer field; the parameter named
                        // dialog is the confirmation alert.
                        EditTextDialog.this.dialog.dismiss();
                    }
                })
                .setNegativeButton(StringResources.com_tt_editor_editphoto_cancel_confirm_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeps editing: only the alert closes.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showLoadError() {
        new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle(getActivity().getString(StringResources.alert_title_error_load_project_data))
                .setMessage(getActivity().getString(StringResources.error_app))
                .setPositiveButton(StringResources.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The load error has one way out: cancel and close the editor.
                        callback.cancel();
                        EditTextDialog.this.dialog.dismiss();
                    }
                })
                .show();
    }

    private void updateCounter() {
        if (maxLength <= 0) {
            return;
        }

        String text = editText.getText().toString();

        if (textFrame.textName.startsWith("$")) {
            text = text.trim();
        }

        String counter = text.length() + " / " + maxLength;
        // The color switches to colorTinTint2 once the raw field length exceeds maxLength, for
        // example 5 characters with a limit of 4.
        if (editText.getText().length() > maxLength) {
            countTips.setTextColor(activity.getResources().getColor(ColorRes.colorTinTint2));
        } else {
            countTips.setTextColor(activity.getResources().getColor(ColorRes.colorGray2));
        }

        countTips.setText(counter);
    }

    /**
     * Created on the UI thread in loadFrame, so a render triggered by a check result starts on
     * that thread, whatever thread delivered the result.
     */
    private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String text = (String) msg.obj;
            switch (msg.what) {
                // what 1 is the only message sent, and it comes from onCheckResult.
                case 1:
                    renderText(text);
                    break;
            }
        }
    }

    /**
     * Captures the text at edit time; "$" frames trim it.
     */
    private class CheckTextTask extends TimerTask {

        private String text;

        public CheckTextTask(String text) {
            if (textFrame.name.startsWith("$")) {
                this.text = text.trim();
            } else {
                this.text = text;
            }
        }

        @Override
        public void run() {
            // The task cancels itself and then starts the check on the timer thread, provided the
            // activity is still set.
            cancel();
            if (activity != null) {
                checkText(text);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns early while the line-exceed flag is absent, leaving textChecked false. Errors are
     * taken in order: line overflow first, otherwise blacklisted fonts; a length overrun then
     * overwrites either message.
     */
    public synchronized void onCheckResult(TextFrame textFrame, int textFrameWidth, String result,
                                           final String fontUrl, String recognizedText,
                                           String isLineExceed, String blackListedFonts,
                                           int maxLines) {

        if (AppUtils.isNullOrNullString(isLineExceed)) {
            return;
        }

        errorMessage = "";
        lastText = recognizedText;

        if (isLineExceed.equalsIgnoreCase("y")) {
            textFrameView.setFrameStyle(activity, 5);
            textFrameView.showError(activity, activity.getResources().getString(StringResources.com_tt_editor_text_out_of_textframe_length));
            errorMessage = activity.getResources().getString(StringResources.com_tt_editor_text_out_of_textframe_length);
        } else if (!AppUtils.isNullOrNullString(blackListedFonts)) {
            textFrameView.setFrameStyle(activity, 5);
            // Strips quotes and brackets from the list text and joins the comma-separated parts
            // with no separator, so ["a","b"] becomes ab.
            blackListedFonts = blackListedFonts.replace("\"", "");
            blackListedFonts = blackListedFonts.replace("[", "");
            blackListedFonts = blackListedFonts.replace("]", "");
            String[] blackListedFontsUrlArr = blackListedFonts.split(",");

            StringBuilder sb = new StringBuilder();
            for (String fontUrlDetail : blackListedFontsUrlArr) {
                sb.append(fontUrlDetail);
            }
            String sbString = sb.toString();
            textFrameView.showError(activity, activity.getResources().getString(StringResources.com_tt_editor_font_cannot_print) + "\n" + sbString);
            errorMessage = activity.getResources().getString(StringResources.com_tt_editor_font_cannot_print) + "\n" + sbString;
        }

        if (maxLength > 0 && (editText.getText().toString().length() > maxLength)) {
            textFrameView.setFrameStyle(activity, 5);
            textFrameView.showError(activity, activity.getResources().getString(StringResources.com_tt_editor_text_max_length , titleView.getText().toString(), maxLength));
            errorMessage = activity.getResources().getString(StringResources.com_tt_editor_text_max_length , titleView.getText().toString(), maxLength);
        }

        if (!AppUtils.isNullOrNullString(errorMessage)) {
            showErrorTip(errorMessage);
        }

        // Rendering is posted to ResultHandler instead of being called directly.
        Message msg = Message.obtain();
        msg.obj = recognizedText;
        msg.what = 1;
        resultHandler.sendMessage(msg);

        // The text is marked checked and the frame's task cleared only after the render is queued,
        // which makes done usable.
        textChecked = true;

        this.textFrame.clearCheckTextTask();
    }

    public void showErrorTip(String text) {
        showTip(text, 301);
    }

    // style 300 shows the tip on the hint background, 301 on the error background
    public void showTip(String text, int style) {
        tipsView.setVisibility(View.VISIBLE);

        tipsView.setText(text);

        if (style == 300) {
            tipsView.setBackgroundColor(activity.getResources().getColor(ColorRes.colorTinTint1));
        } else if (style == 301) {
            tipsView.setBackgroundColor(activity.getResources().getColor(ColorRes.com_tt_editor_editphoto_error_bg));
        }

        // Fades in over 300 ms, stays for 4 s, then fades out; each call schedules its own
        // fade-out.
        AnimationUtils2.fadeIn(tipsView, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationUtils2.fadeOut(tipsView, 300, null);
                    }
                }, 4000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The host supplies the frame, style, page, project and type, and receives submit or cancel.
     * submit gets the final text, the last checked text and the error message, which is empty when
     * there is none.
     */
    public interface Callback {

        void submit(String text, String watermarkedText, String frameErrorString);
        void cancel();

        TextFrame getTextFrame();

        Page2.TextFrame2 getTextStyle();

        Page getPage();

        ProjectEditor getProject();

        int getType();
    }

}
