/*
 * Asks the user to confirm sharing a project while showing a preview of its image. onCreate
 * inflates the layout, loads the preview and binds the buttons. Cancel only dismisses the dialog,
 * while confirm dismisses it and then calls the ShareConfirmListener given to setListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.editor.helper.ProductHelper;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.modal.Project;

public class ShareCheckDialog extends Dialog {

    private LinearLayout contentLayout;
    private RelativeLayout shareLayout;
    private ScrollView scrollView;
    private ImageView previewImage;
    private Button confirmButton;
    private Button cancelButton;

    private Context context;
    private Project project;
    /**
     * This field has no default. setListener must be called before confirm can be tapped, because
     * onConfirm is called without a null check.
     */
    private ShareConfirmListener listener;

    public ShareCheckDialog(Context context, Project project) {
        super(context);
        this.context = context;
        this.project = project;
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;
                // The dialog is dismissed first, so onConfirm runs with the dialog already closed.
                dismiss();
                listener.onConfirm();
            }
        });

        // Tapping the background does not dismiss this dialog. Both layout listeners only consume
        // taps.
        contentLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });

        shareLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
    }

    private void findViews() {
        contentLayout = findViewById(R.id.ll_view_content);
        shareLayout = findViewById(R.id.rl_share_view_content);
        scrollView = findViewById(R.id.sv_content);
        previewImage = findViewById(R.id.iv_share_preview);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
    }

    private void loadPreview() {
        // Framed print products show a bitmap built by the project with its overlay drawn in.
        // Other products load the main image file from the project folder through Glide.
        if (ProductHelper.isFramedPrintProduct(project.product)) {
            previewImage.setImageBitmap(project.getImageWithOverlay(context, true));
        } else {
            String url2 = project.getFolderPath(context) + project.getMainImage();
            // The placeholder shows while the file loads. Animation is turned off, and Glide
            // caches both the decoded and the source data on disk.
            Glide.with(context).load(url2)
                    .placeholder(R.mipmap.photo_none_square).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(previewImage);
        }
        previewImage.setBackgroundResource(R.drawable.bg_drop_shadow);

        // Posting waits until pending layout has run, so the scroll view knows its content height,
        // and then scrolls to the end of the content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public void setListener(ShareConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must precede setContentView, and loadPreview and bindListeners use
        // the views that findViews looks up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_check);

        // Set layouts.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Find views.
        findViews();

        // Load preview.
        loadPreview();

        // Bind listeners.
        bindListeners();
    }

    public interface ShareConfirmListener {
        public void onConfirm();
    }
}
