/*
 * RecyclerView holder for one form field row whose look is driven by an int mode. The two-argument
 * constructor binds the child views for that layout kind and calls applyMode. applyMode picks the
 * background, text and hint colors and the next-icon visibility, then pushes them onto the views.
 * setFieldEnabled stores the enabled flag and re-applies the current mode. The one-argument
 * constructor only records the root view, so contentView is still null there and applyMode would
 * throw.
 */
package app.model;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hd.tintint.l.android.R;

public class FieldViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    public View contentView;

    public EditText editContent;

    public ImageView nextIcon;

    public ImageView errorIcon;

    public ImageButton clearButton;

    public View dividerView;

    public TextView postalCodeText;

    public TextView contentText;

    /**
     * Last mode applied; setFieldEnabled reuses it, so a holder must have been through applyMode
     * for that call to restyle anything.
     */
    private int mode;

    private int backgroundColorRes;

    private int textColorRes;

    private int hintColorRes;

    private boolean nextVisible;

    /**
     * Only mode 1 reads this flag; in the other modes toggling it re-applies the same colors.
     */
    private boolean enabledState;

    public FieldViewHolder(View view) {
        super(view);

        this.backgroundColorRes = 0;
        this.textColorRes = 0;
        this.hintColorRes = 0;
        this.nextVisible = false;
        this.enabledState = true;

        this.rootView = view;
    }

    public void setFieldEnabled(boolean flag) {
        this.enabledState = flag;
        applyMode(this.mode);
    }

    /**
     * mode must match the kind the holder was built with. Modes 0 and 4 use contentText, the others
     * use editContent, and only the views of the matching kind exist.
     */
    public void applyMode(int mode) {
        this.mode = mode;

        // Modes 0 and 4 set no hint color because they style only contentText. Modes 2 and 3 pick
        // identical colors and differ only in the nextIcon handling below.
        if (this.mode == 0) {
            this.nextVisible = false;
            this.backgroundColorRes = R.color.colorGray5;
            this.textColorRes = R.color.colorGray3;
        } else if (this.mode == 1) {
            if (this.enabledState) {
                this.nextVisible = true;
                this.textColorRes = R.color.colorGray1;
                this.hintColorRes = R.color.colorGray3;
                this.backgroundColorRes = R.color.colorWhite;
            } else {
                this.nextVisible = false;
                this.textColorRes = R.color.colorGray3;
                this.backgroundColorRes = R.color.colorWhite;
            }
        } else if (this.mode == 2) {
            this.nextVisible = false;
            this.textColorRes = R.color.colorGray1;
            this.hintColorRes = R.color.colorGray3;
            this.backgroundColorRes = R.color.colorWhite;
        } else if (this.mode == 3) {
            this.nextVisible = false;
            this.textColorRes = R.color.colorGray1;
            this.hintColorRes = R.color.colorGray3;
            this.backgroundColorRes = R.color.colorWhite;
        } else if (this.mode == 4) {
            this.nextVisible = false;
            this.backgroundColorRes = R.color.colorGray5;
            this.textColorRes = R.color.colorGray3;
        }

        this.contentView.setBackgroundResource(this.backgroundColorRes);

        // Disabled mode-1 fields are dimmed to half opacity; every other case resets alpha to 1 so
        // a re-enabled field does not stay faded.
        if (this.mode == 1 && !this.enabledState) {
            this.contentView.setAlpha(0.5f);
        } else {
            this.contentView.setAlpha(1f);
        }

        if (this.mode == 0 || this.mode == 4) {
            this.contentText.setTextColor(this.rootView.getResources().getColor(this.textColorRes));
        } else {
            this.editContent.setTextColor(this.rootView.getResources().getColor(this.textColorRes));
            this.editContent.setHintTextColor(this.rootView.getResources().getColor(this.hintColorRes));

            // Mode 3 holders bind no nextIcon, so touching it there would throw
            // NullPointerException.
            if (this.mode != 3) {
                this.nextIcon.setVisibility(this.nextVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Binds the views for layout kind mode, then applies that mode. Kind 3 binds postalCodeText
     * instead of nextIcon.
     */
    public FieldViewHolder(View view, int mode) {
        this(view);

        // Kinds 0 and 4 bind nextIcon even though applyMode never changes its visibility for them.
        if (mode == 0 || mode == 4) {
            this.contentView = view.findViewById(R.id.view_content);
            this.contentText = (TextView)view.findViewById(R.id.txt_content);
            this.nextIcon = (ImageView)view.findViewById(R.id.img_next);
            this.dividerView = view.findViewById(R.id.view_divider);

            applyMode(mode);
        } else if (mode == 3) {
            this.contentView = view.findViewById(R.id.view_content);
            this.editContent = (EditText)view.findViewById(R.id.edit_content);
            this.postalCodeText = (TextView)view.findViewById(R.id.txt_postal_code);
            this.errorIcon = (ImageView)view.findViewById(R.id.img_error);
            this.clearButton = (ImageButton)view.findViewById(R.id.img_clear);
            this.dividerView = view.findViewById(R.id.view_divider);

            applyMode(mode);
        } else {
            this.contentView = view.findViewById(R.id.view_content);
            this.editContent = (EditText)view.findViewById(R.id.edit_content);
            this.nextIcon = (ImageView)view.findViewById(R.id.img_next);
            this.errorIcon = (ImageView)view.findViewById(R.id.img_error);
            this.clearButton = (ImageButton)view.findViewById(R.id.img_clear);
            this.dividerView = view.findViewById(R.id.view_divider);

            applyMode(mode);
        }
    }
}
