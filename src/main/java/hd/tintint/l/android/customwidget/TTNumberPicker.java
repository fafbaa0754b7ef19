/*
 * Number picker that restyles any EditText child added through its addView overloads to a 12sp
 * text size and a fixed colour; other children pass through unchanged.
 */
package hd.tintint.l.android.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class TTNumberPicker extends NumberPicker {
    public TTNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void styleEditText(View view) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            // setTextSize(float) takes scaled pixels.
            editText.setTextSize(12);
            editText.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Each overload styles after super.addView, so the child is already attached when it is
     * restyled.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditText(child);
    }
}
