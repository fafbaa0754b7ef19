/*
 * Wraps an inflated layout holding an EditText, a clear button and an error button, and reports
 * text, focus and error-button clicks to one listener, tagged with tagName so one listener can
 * serve several fields. The focus handler swaps the root background and decides which button
 * shows. The clear button appears only while the field is focused and non-empty, and the error
 * button only while unfocused or right after showError. The text watcher acts only while the field
 * has focus, so setText on an unfocused field changes no buttons and fires no callback. init runs
 * from the constructor and must find every view before setupListeners wires them.
 */
package com.cyvetra.android.design.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

public class TTEditTextView extends FrameLayout {
    private Activity activity;
    private View rootView;
    private EditText editText;
    private ImageButton clearButton;
    private ImageButton errorButton;
    private EditTextListener listener;
    /**
     * Passed as the first argument of every listener callback; it stays empty until setTagName is
     * called.
     */
    private String tagName = "";
    /**
     * Kept apart from the button's visibility because gaining focus hides the error button, and
     * losing focus uses this flag to bring it back.
     */
    private boolean hasError = false;
    /**
     * Null until showError or clearError first runs; it is what onErrorClicked receives.
     */
    private String errorMessage;

    public TTEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public interface EditTextListener {
        void onTextChanged(String tag, String text);
        void onErrorClicked(String tag, String errorText);
        void onFocusChanged(String tag, boolean hasFocus);
    }

    public void clearError() {
        // Set to an empty string rather than null, so later onErrorClicked calls never receive
        // null after a clear.
        errorMessage = "";
        hasError = false;
        hideErrorButton();
    }

    public void hideErrorButton() {
        errorButton.setVisibility(View.INVISIBLE);
    }

    public void showError(String msg) {
        errorMessage = msg;
        hasError = true;
        // The button is shown even if the field is focused at the time; the next focus gain hides
        // it and the next focus loss shows it again while hasError holds.
        errorButton.setVisibility(View.VISIBLE);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setListener(EditTextListener l) {
        listener = l;
    }

    public void setTagName(String tag) {
        tagName = tag;
    }

    public void setText(String s) {
        editText.setText(s);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    private void setupListeners() {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int color = Color.parseColor("#FFF4E7");
                int normalColor = activity.getResources().getColor(ColorRes.colorWhite);
                // The focused background comes from a fixed hex string and the unfocused one from
                // a colour resource, read through the Activity kept by init.
                rootView.setBackgroundColor(hasFocus ? color : normalColor);
                if(hasFocus) {
                    errorButton.setVisibility(View.INVISIBLE);
                    // The clear button follows the current text length, so focusing an empty field
                    // keeps it hidden.
                    clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    // Only a pending error reappears on blur; after clearError, hasError is false
                    // and the button stays hidden.
                    if(hasError) errorButton.setVisibility(View.VISIBLE);
                }
                if(listener != null) listener.onFocusChanged(tagName, hasFocus);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Programmatic changes made while another view has focus are ignored here and in
                // afterTextChanged, so they neither toggle the clear button nor reach the
                // listener.
                if(editText.isFocused() == false) return;

                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(editText.isFocused() == false) return;

                if(listener != null) listener.onTextChanged(tagName, s.toString());
            }
        });

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
            }
        });

        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) listener.onErrorClicked(tagName, errorMessage);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through the text watcher. Because the field normally has focus
                // when its clear button is visible, the listener receives an empty string and the
                // button hides itself.
                editText.getText().clear();
            }
        });
    }

    private void init(Context context) {
        // Precondition: the inflating context must be an Activity, otherwise this cast throws
        // ClassCastException.
        activity = (Activity)context;
        inflate(context, LayoutRes.com_tt_design_edittext_layout, this);

        rootView = findViewById(IdRes.root_layout);
        editText = (EditText) findViewById(IdRes.edit_content);
        clearButton = (ImageButton) findViewById(IdRes.ib_clear);
        errorButton = (ImageButton) findViewById(IdRes.ib_error);

        setupListeners();
    }
}
