/*
 * Full-screen color picker dialog with two modes that share selectedColor: a picker view that
 * reports colors as hex strings, and a hex keypad that builds a "#RRGGBB" string one character at
 * a time. onCreate reads the starting color from the arguments and onCreateView finds the views.
 * onActivityCreated then seeds the picker and wires the listeners, so the views exist before
 * either setup runs. The keyboardVisible flag decides whether cancel and back return to the picker
 * or close the dialog. Done hands the current selectedColor to the listener and dismisses.
 */
package app.colorpicker;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.android.design.view.TTColorPickerView;
import com.cyvetra.editor.TTCoreActivity;

import app.auth.ColorRes;
import app.auth.IdRes;
import app.auth.LayoutRes;

import app.graphics.LuminanceUtils;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

public class ColorPickerDialog extends androidx.fragment.app.DialogFragment {

    private TTColorPickerView colorPicker;
    private AutoResizeTextView colorDisplay;
    private TextView cancelButton;
    private TextView doneButton;

    private ConstraintLayout keyboardGroup;
    private AutoResizeTextView keyboardColorDisplay;

    private TextView key1;
    private TextView key2;
    private TextView key3;
    private TextView key4;
    private TextView key5;
    private TextView key6;
    private TextView key7;
    private TextView key8;
    private TextView key9;
    private TextView key0;
    private TextView keyA;
    private TextView keyB;
    private TextView keyC;
    private TextView keyD;
    private TextView keyE;
    private TextView keyF;
    private ImageView backspaceButton;

    /**
     * Current color as a hex string. It starts from the argument, is then overwritten by picker
     * changes and keypad edits, and is the value that Done reports.
     */
    private String selectedColor;
    private OnColorSelectedListener listener;

    /**
     * True while the keypad is shown. showKeyboard sets it, showColorPicker and setupColorPicker
     * clear it, and the cancel and back handlers read it.
     */
    private boolean keyboardVisible;

    private Dialog dialog;

    public interface OnColorSelectedListener {
        void onColorSelected(String colorHex);
    }

    private void findViews(View view) {
        colorPicker = view.findViewById(IdRes.tt_color_picker_view);
        colorDisplay = view.findViewById(IdRes.tv_color_display);
        cancelButton = view.findViewById(IdRes.tv_cancel);
        doneButton = view.findViewById(IdRes.tv_done);

        keyboardGroup = view.findViewById(IdRes.constraint_keyboard_group);
        keyboardColorDisplay = view.findViewById(IdRes.tv_keyboard_color_display);
        key1 = view.findViewById(IdRes.tv_keyboard_1);
        key2 = view.findViewById(IdRes.tv_keyboard_2);
        key3 = view.findViewById(IdRes.tv_keyboard_3);
        key4 = view.findViewById(IdRes.tv_keyboard_4);
        key5 = view.findViewById(IdRes.tv_keyboard_5);
        key6 = view.findViewById(IdRes.tv_keyboard_6);
        key7 = view.findViewById(IdRes.tv_keyboard_7);
        key8 = view.findViewById(IdRes.tv_keyboard_8);
        key9 = view.findViewById(IdRes.tv_keyboard_9);
        key0 = view.findViewById(IdRes.tv_keyboard_0);
        keyA = view.findViewById(IdRes.tv_keyboard_a);
        keyB = view.findViewById(IdRes.tv_keyboard_b);
        keyC = view.findViewById(IdRes.tv_keyboard_c);
        keyD = view.findViewById(IdRes.tv_keyboard_d);
        keyE = view.findViewById(IdRes.tv_keyboard_e);
        keyF = view.findViewById(IdRes.tv_keyboard_f);
        backspaceButton = view.findViewById(IdRes.iv_back_keyboard);
    }

    /**
     * Builds a 74 by 30 dp bitmap filled with the color, rounds its corners by 3 dp and wraps it
     * as a swatch background for the hex text. Needs the fragment attached, since it goes through
     * getActivity().
     */
    private BitmapDrawable createColorDrawable(final int color) {
        Bitmap bitmap = BitmapUtils.createSolidColor(AppUtils.dpToPx(getActivity(), 74), AppUtils.dpToPx(getActivity(), 30), color);
        Bitmap colorWithRadius = BitmapUtils.toRoundedCorners(bitmap, AppUtils.dpToPx(getActivity(), 3));
        return new BitmapDrawable(getActivity().getResources(), colorWithRadius);
    }


    /**
     * Shared by all sixteen hex keys. The key's own label is the character that gets appended, so
     * each key's text must be a single hex digit.
     */
    public View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((view instanceof TextView)) {
                String text = ((TextView) view).getText().toString();
                appendDigit(text);
            }
        }
    };

    /**
     * Dims a key to 30% alpha on press and restores it on release. Returning false leaves the
     * event unconsumed, so the click listener still fires.
     */
    public View.OnTouchListener keyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.3f);
            } else if (action == MotionEvent.ACTION_UP) {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    private void setupListeners() {
        // Tapping the hex label opens the keypad, seeded with the picker's current color. Taps
        // that isRapidClick flags are ignored.
        colorDisplay.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (super.isRapidClick()) return;

                showKeyboard(colorPicker.getColor());
            }
        });

        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes only while more than one character remains, so the leading '#' stays.
                // For example "#A1" becomes "#A", whose color pads to "#00000A".
                String s = keyboardColorDisplay.getText().toString();
                if (s.length() > 1) {
                    s = s.substring(0, s.length() - 1);
                    updateKeyboardColor(s);
                }
            }
        });

        cancelButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (super.isRapidClick()) return;

                // While the keypad is open, Cancel only returns to the picker. selectedColor keeps
                // the keypad's value, and the picker is not moved to it.
                if (keyboardVisible) {
                    showColorPicker();
                } else {
                    dismiss();
                }
            }
        });

        doneButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (super.isRapidClick()) return;

                // Reports selectedColor from whichever mode last set it. With no listener, the
                // dialog simply dismisses.
                if (listener != null) {
                    listener.onColorSelected(selectedColor);
                }
                dismiss();
            }
        });


        key1.setOnClickListener(keyClickListener);
        key1.setOnTouchListener(keyTouchListener);

        key2.setOnClickListener(keyClickListener);
        key2.setOnTouchListener(keyTouchListener);

        key3.setOnClickListener(keyClickListener);
        key3.setOnTouchListener(keyTouchListener);

        key4.setOnClickListener(keyClickListener);
        key4.setOnTouchListener(keyTouchListener);

        key5.setOnClickListener(keyClickListener);
        key5.setOnTouchListener(keyTouchListener);

        key6.setOnClickListener(keyClickListener);
        key6.setOnTouchListener(keyTouchListener);

        key7.setOnClickListener(keyClickListener);
        key7.setOnTouchListener(keyTouchListener);

        key8.setOnClickListener(keyClickListener);
        key8.setOnTouchListener(keyTouchListener);

        key9.setOnClickListener(keyClickListener);
        key9.setOnTouchListener(keyTouchListener);

        key0.setOnClickListener(keyClickListener);
        key0.setOnTouchListener(keyTouchListener);

        keyA.setOnClickListener(keyClickListener);
        keyA.setOnTouchListener(keyTouchListener);

        keyB.setOnClickListener(keyClickListener);
        keyB.setOnTouchListener(keyTouchListener);

        keyC.setOnClickListener(keyClickListener);
        keyC.setOnTouchListener(keyTouchListener);

        keyD.setOnClickListener(keyClickListener);
        keyD.setOnTouchListener(keyTouchListener);

        keyE.setOnClickListener(keyClickListener);
        keyE.setOnTouchListener(keyTouchListener);

        keyF.setOnClickListener(keyClickListener);
        keyF.setOnTouchListener(keyTouchListener);
    }

    private void showColorPicker() {
        colorPicker.setVisibility(View.VISIBLE);
        colorDisplay.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the hidden group's layout space.
        keyboardGroup.setVisibility(View.INVISIBLE);

        keyboardVisible = false;
    }

    /**
     * Fills the keypad display with the color's hex text, text color and swatch, then swaps which
     * group is visible. It leaves selectedColor untouched until a key or backspace is pressed.
     */
    private void showKeyboard(int color) {
        keyboardColorDisplay.setText(AppUtils.toHexColor(color));
        if (isDarkColor(AppUtils.toHexColor(color))) {
            keyboardColorDisplay.setTextColor(getActivity().getResources().getColor(ColorRes.colorGray1));
        } else {
            keyboardColorDisplay.setTextColor(getActivity().getResources().getColor(ColorRes.colorWhite));
        }

        keyboardColorDisplay.setBackground(createColorDrawable(color));

        keyboardGroup.setVisibility(View.VISIBLE);

        colorPicker.setVisibility(View.INVISIBLE);
        colorDisplay.setVisibility(View.INVISIBLE);

        keyboardVisible = true;
    }

    private void setupColorPicker() {
        // The listener is registered before setColor below, so if setColor reports the starting
        // color, the label and swatch are filled from it.
        colorPicker.setOnColorChangedListener(new TTColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                String hexColor = AppUtils.toHexColor(color);
                selectedColor = hexColor;
                colorDisplay.setText(hexColor);
                colorDisplay.setBackground(createColorDrawable(color));
                if (isDarkColor(hexColor)) {
                    colorDisplay.setTextColor(getActivity().getResources().getColor(ColorRes.colorGray1));
                } else {
                    colorDisplay.setTextColor(getActivity().getResources().getColor(ColorRes.colorWhite));
                }
            }
        });

        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so the
        // color given to newInstance must be a valid color string.
        int color = Color.parseColor(selectedColor);
        colorPicker.setColor(color, true);

        keyboardVisible = false;
    }

    // Pads the typed hex text with zeros after '#' to a full "#RRGGBB" value.
    private void updateKeyboardColor(final String colorText) {
        // Expects text that begins with '#' and is at most 7 characters long. For example "#F0"
        // gets zeros inserted after '#' until it reads "#0000F0". The display keeps the unpadded
        // "#F0" so typing continues from it, while selectedColor, the text-color choice and the
        // swatch all use the padded value.
        StringBuilder builder = new StringBuilder(colorText);
        while (builder.length() < 7) {
            builder.insert(1, "0");
        }
        final String c = builder.toString();

        keyboardColorDisplay.setText(colorText);
        int color = Color.parseColor(c);
        selectedColor = c;

        if (isDarkColor(c)) {
            keyboardColorDisplay.setTextColor(getActivity().getResources().getColor(ColorRes.colorGray1));
        } else {
            keyboardColorDisplay.setTextColor(getActivity().getResources().getColor(ColorRes.colorWhite));
        }

        keyboardColorDisplay.setBackground(createColorDrawable(color));
    }

    private void appendDigit(final String value) {
        final String s = keyboardColorDisplay.getText().toString();
        // Caps the text at 7 characters, '#' plus six digits. "#12345" plus "6" gives "#123456",
        // and later keys are ignored.
        if (s.length() < 7) {
            updateKeyboardColor(s + value);
        }
    }

    /**
     * Returns true when LuminanceUtils.luminance is above 0.5. Callers then draw the hex text in
     * colorGray1, and otherwise in colorWhite.
     */
    private boolean isDarkColor(final String hexColor) {
        int color = Color.parseColor(hexColor);
        return LuminanceUtils.luminance(color) > 0.5;
    }

    private static String ARG_COLOR = "com.cyvetra.editor.customwidget.ColorPickerDialog.COLOR_VALUE";

    /**
     * The color travels in the arguments bundle and is read back in onCreate. The listener is held
     * only in a field.
     */
    public static ColorPickerDialog newInstance(String color, OnColorSelectedListener listener) {
        final ColorPickerDialog dialog = new ColorPickerDialog();

        Bundle args = new Bundle();
        args.putString(ARG_COLOR, color);
        dialog.setArguments(args);

        dialog.setListener(listener);

        return dialog;
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupColorPicker runs first, so the picker and selectedColor hold the starting color
        // before any listener can act on them.
        setupColorPicker();
        setupListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to "#000000" when the arguments lack the color key.
        selectedColor = getArguments().getString(ARG_COLOR, "#000000");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press mirrors Cancel: with the keypad open it returns to the picker, and otherwise
        // the dialog closes normally.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (keyboardVisible) {
                    showColorPicker();
                } else {
                    super.onBackPressed();
                }
            }
        };

        final Window window = dialog.getWindow();
        // requestFeature must be called before any content is set on the window, which is why it
        // comes first here.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setTitle(null);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. findViews caches every view the later setup
        // methods use, so it has to run before onActivityCreated.
        View rootView = inflater.inflate(LayoutRes.com_tt_editor_color_picker_dialog, container, false);
        findViews(rootView);
        return rootView;
    }
}
