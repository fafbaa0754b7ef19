/*
 * Full-screen dialog for editing a single text value, opened with the given text and the cursor at
 * its end, and with the soft keyboard requested. A global layout listener compares the visible
 * frame with the root view, reports the keyboard height plus the input bar height, and closes the
 * dialog once the keyboard goes away. Tapping the container, the keyboard's Done action or the
 * done view also closes it. The two Done paths first report the text, and every closing path calls
 * onDismissed before dismiss. Typed values are capped at 1000. The listener is called without null
 * checks.
 */
package app.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.IdRes;
import app.auth.LayoutRes;
import app.editor.page.DeviceUtils;

public class EditInputDialog extends Dialog {

    /**
     * Used for the input method service and the navigation bar height.
     */
    private Context context;
    private String initialText;
    private EditText inputEdit;
    private LinearLayout containerLayout;
    private LinearLayout groupLayout;
    private ImageButton clearButton;
    private TextView doneView;

    /**
     * Set once a visible-frame gap larger than the navigation bar has been seen. Only after that
     * does a frame that fills the root view close the dialog, so layout passes before the keyboard
     * opens do not close it.
     */
    private boolean keyboardShown = false;

    private Listener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.com_tt_editor_input_bar);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        findViews();
        showKeyboard();
        bindListeners();
    }

    private void bindListeners() {
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                containerLayout.getWindowVisibleDisplayFrame(r);

                final int screenHeight = containerLayout.getRootView().getHeight();
                // Root view height minus visible frame height. An 1800 px root over a 1100 px
                // frame gives 700. The value is positive only when the frame is shorter than the
                // root view.
                final int heightDiff = screenHeight - (r.bottom - r.top);

                // The navigation bar height tells a keyboard apart from a bare navigation bar gap.
                // With a 130 px bar, a 700 px difference counts as the keyboard and reports 700
                // plus the input bar height.
                int navBarSize = DeviceUtils.getNavigationBarHeight(context);

                if (heightDiff > 0) {
                    if (heightDiff > navBarSize) {
                        keyboardShown = true;
                        listener.onKeyboardShown(heightDiff + groupLayout.getMeasuredHeight());
                    } else {
                        // is Navigation Bar
                        listener.onDismissed();
                        dismiss();
                    }
                } else {
                    if (keyboardShown) {
                        listener.onDismissed();
                        dismiss();
                    }
                }
            }
        });

        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDismissed();
                dismiss();
            }
        });

        inputEdit.addTextChangedListener(textWatcher);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    listener.onTextConfirmed(inputEdit.getText().toString());
                    listener.onDismissed();
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEdit.getText().clear();
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTextConfirmed(inputEdit.getText().toString());
                listener.onDismissed();
                dismiss();
            }
        });
    }

    private void findViews() {
        containerLayout = (LinearLayout) findViewById(IdRes.ll_edit_input_root);
        groupLayout = (LinearLayout) findViewById(IdRes.ll_edit_input_group);
        inputEdit = (EditText) findViewById(IdRes.edt_edit_input_content);
        clearButton = (ImageButton) findViewById(IdRes.ib_edit_input_clear);
        doneView = (TextView) findViewById(IdRes.tv_edit_input_done);
    }

    /**
     * initialText must be non-null, because its length sets the cursor. If showSoftInput returns
     * false, the window's soft input state is set to visible instead.
     */
    private void showKeyboard() {
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        if (groupLayout.getVisibility() != View.VISIBLE) {
            groupLayout.setVisibility(View.VISIBLE);
        }
        inputEdit.setText(initialText);
        inputEdit.setSelection(initialText.length());
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        // "1500" becomes "1000", while "0" and "-5" stay as typed. A digit string too long for an
        // int throws NumberFormatException and is also replaced by "1000"; "abc" is left alone.
        // Editing s runs the watcher again, but "1000" is not above 1000, so it stops there.
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")) {
                try {
                    if (Integer.valueOf(s.toString()) > 0) {
                        if (Integer.valueOf(s.toString()) > 1000) {
                            s.clear();
                            s.append(String.valueOf(1000));
                        }
                    }
                } catch (NumberFormatException e) {
                    if (s.toString().matches("\\d+")) {
                        s.clear();
                        s.append(String.valueOf(1000));
                    }
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    public EditInputDialog(Context context, String initialText, Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.initialText = initialText;
    }


    public interface Listener {
        void onKeyboardShown(int height);

        void onTextConfirmed(String newText);

        void onDismissed();
    }
}
