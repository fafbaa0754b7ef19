/*
 * Presents an app update prompt built from a VersionCheckModel, with an optional image. onCreate
 * picks the layout by whether an image is given. fillContent then sets the texts, adjusts the skip
 * option and button label by alert type, and records when the prompt was shown. The update button
 * opens the Play Store listing and leaves the dialog open. The later and skip actions both call
 * VersionCheckListener.onVersionCheckDone and then dismiss, and skip first stores the latest
 * version through AppPrefs.setSkipSuggestVersion.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.core.AppPrefs;
import app.model.VersionCheckModel;
import app.toast.ToastFactory;
import app.util2.AppUtils;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCoreActivity;

public class VersionCheckDialog extends Dialog {

    private ImageView alertImage;
    private TextView titleView;
    private TextView messageView;
    private TextView skipVersionView;
    private Button laterButton;
    private Button updateButton;

    private Context context;
    private VersionCheckModel versionInfo;
    private VersionCheckListener listener;

    /**
     * listener must not be null, because the later and skip actions call it without a check.
     */
    public VersionCheckDialog(Context context, VersionCheckModel info, VersionCheckListener listener) {
        super(context);
        this.context = context;
        this.versionInfo = info;
        this.listener = listener;
    }

    private void bindListeners() {
        updateButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (isTooSoon()) return;

                // Opens the store page through the market scheme without dismissing the dialog, so
                // the prompt is still showing afterwards.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=hd.tintint.l.android"));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastFactory.makeToastWithIcon(context, R.drawable.tips_icon_info, context.getString(R.string.google_play_app_not_found), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    ToastFactory.makeToast(context, "[000]: " + context.getString(R.string.has_unknown_error), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        laterButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (isTooSoon()) return;
                listener.onVersionCheckDone();
                dismiss();
            }
        });

        skipVersionView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (isTooSoon()) return;
                // Stores the latest version from versionInfo as the skipped one, and then finishes
                // the same way as the later button.
                AppPrefs.setSkipSuggestVersion(context, versionInfo.getLatestVersion());
                listener.onVersionCheckDone();
                dismiss();
            }
        });
    }

    private void findViews() {
        alertImage = findViewById(R.id.iv_alert_image);
        titleView = findViewById(R.id.tv_alert_title);
        messageView = findViewById(R.id.tv_alert_message);
        skipVersionView = findViewById(R.id.tv_skip_this_version);
        updateButton = findViewById(R.id.btn_confirm);
        laterButton = findViewById(R.id.btn_next_time);
    }

    private void fillContent() {
        /* If specified update image. */
        if (!AppUtils.isNullOrNullString(versionInfo.getAlertImage()) && alertImage != null) {
            Glide.with(context).load(versionInfo.getAlertImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(alertImage);
        }

        /* Title and message. */
        titleView.setText(versionInfo.getAlertTitle());
        messageView.setText(versionInfo.getAlertMessage());

        /* Alert type decides the skip option and the later button text. */
        if (versionInfo.getAlertType() == 1) {
            skipVersionView.setVisibility(View.VISIBLE);
            laterButton.setText(context.getResources().getString(R.string.check_version_next_time));
        } else if (versionInfo.getAlertType() == 2) {
            skipVersionView.setVisibility(View.GONE);
            laterButton.setText(context.getResources().getString(R.string.check_version_not_now));
        }

        /* Save dialog displayed time. */
        AppPrefs.setCheckVersionDisplayTime(context, System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* Layout with image only if an alert image is given. */
        if (AppUtils.isNullOrNullString(versionInfo.getAlertImage())) {
            setContentView(R.layout.dialog_check_version_normal);
        } else {
            setContentView(R.layout.dialog_check_version_image);
        }

        // Set layouts.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Find views.
        findViews();

        // Fill title and message.
        fillContent();

        // Bind listeners.
        bindListeners();
    }

    public interface VersionCheckListener {
        public void onVersionCheckDone();
    }
}
