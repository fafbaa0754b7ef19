/*
 * Edit text that reports no autofill type on API 26 and later, so autofill ignores it, and keeps
 * the default type on older versions.
 */
package com.cyvetra.android.design.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

public class CloseAutoFillTextView extends EditText {

    public CloseAutoFillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getAutofillType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return AUTOFILL_TYPE_NONE; else return super.getAutofillType();
    }
}
