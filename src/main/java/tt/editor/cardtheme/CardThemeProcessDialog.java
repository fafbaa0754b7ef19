/*
 * Shows one card theme as a full-screen, transparent dialog over the picker activity, with a
 * preview image, a confirm button and two ways to close. newInstance stores the theme id in the
 * arguments; onCreate resolves it to a card through the host activity, onCreateView inflates and
 * binds the views, and onActivityCreated wires the buttons and starts loading the preview. The
 * host's progress overlay is shown when the dialog is built and hidden on dismiss. Confirming
 * passes the card to the activity's startCardUpdate.
 */
package tt.editor.cardtheme;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.TTCardThemePickerActivity;
import com.cyvetra.editor.TTCoreActivity;

import app.auth.AuthThemeRes;
import app.auth.DrawableRes;
import app.auth.IdRes;
import app.auth.LayoutRes;

public class CardThemeProcessDialog extends DialogFragment {

    private View emptyView;
    private ImageView previewImage;
    private Button confirmButton;
    private ImageButton closeButton;

    /**
     * Both are set in onCreate and read later by the listeners, the image load and the overlay
     * calls.
     */
    private TTCardThemePickerActivity activity;
    private TTCardThemePickerActivity.CardProduct cardTheme;

    /**
     * Each tap handler returns early when the throttle's isRapidClick reports true, so a tap it
     * flags neither dismisses nor starts an update.
     */
    private void bindListeners() {
        this.confirmButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(final View view) {
                if (this.isRapidClick()) {
                    return;
                }
                CardThemeProcessDialog.this.dismiss();
                CardThemeProcessDialog.this.activity.startCardUpdate(CardThemeProcessDialog.this.cardTheme);
            }
        });
        this.closeButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(final View view) {
                if (this.isRapidClick()) {
                    return;
                }
                CardThemeProcessDialog.this.dismiss();
            }
        });
        // A tap on emptyView closes the dialog the same way as the close button.
        this.emptyView.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(final View view) {
                if (this.isRapidClick()) {
                    return;
                }
                CardThemeProcessDialog.this.dismiss();
            }
        });
    }

    private void bindViews(final View view) {
        this.emptyView = view.findViewById(IdRes.layout_empty);
        this.confirmButton = (Button)view.findViewById(IdRes.btn_confirm);
        this.closeButton = (ImageButton)view.findViewById(IdRes.btn_close);

        this.previewImage = (ImageView)view.findViewById(IdRes.img_detail);
        // The preview spans the screen width at a fixed 720:480 ratio, so a 1080-pixel-wide screen
        // gives a 720-pixel-tall image; the view's own params object is changed in place.
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.previewImage.getLayoutParams();
        lp.width = EditorSdk.screenWidth;
        lp.height = (int)(lp.width * 480.0f / 720.0f);
    }

    public static CardThemeProcessDialog newInstance(final int themeId) {
        final Bundle args = new Bundle();
        // The key string must match the one read in onCreate, or the theme id comes back as the
        // Bundle default of 0.
        args.putInt("com.cyvetra.editor.fragment.Card.CardThemeProcessFragment.CARD_THEME_ID", themeId);
        final CardThemeProcessDialog fragment = new CardThemeProcessDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.bindListeners();

        // The placeholder shows until the card image loads; DATA caching keeps the fetched source
        // data on disk, and dontAnimate swaps the image in without a fade.
        Glide.with(this.activity).load(this.cardTheme.image).placeholder(DrawableRes.photo_none_square)
                .diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate()
                .into(this.previewImage);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TTCardThemePickerActivity, otherwise this cast throws
        // ClassCastException.
        this.activity = (TTCardThemePickerActivity)this.getActivity();
        final int themeId = this.getArguments().getInt("com.cyvetra.editor.fragment.Card.CardThemeProcessFragment.CARD_THEME_ID");
        this.cardTheme = this.activity.findCardById(themeId);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = AuthThemeRes.DialogAnimation;

        // Shown here and hidden in onDismiss, so the overlay stays up for as long as the dialog is
        // open.
        this.activity.showProgressOverlay();

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.com_tt_editor_fragment_theme_process, container, false);
        this.bindViews(view);
        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        this.activity.hideProgressOverlay();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = this.getDialog();
        // getDialog can return null, for instance when the fragment is not shown as a dialog, and
        // the window setup is skipped then.
        if (dialog != null) {
            // The card sits alone on an undimmed, full-screen, transparent window.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
