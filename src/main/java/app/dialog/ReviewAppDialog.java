/*
 * Shows a like-or-not prompt and routes each answer to a listener that decides the dialog's fate,
 * since no button here dismisses it. Like requests review info from Play Core. On success the
 * manager and info go to onReviewLaunched, which this dialog does not launch itself, and onLiked
 * follows in either case. Dislike and close only report the tap.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import hd.tintint.l.android.R;

/**
 * Asks whether the user likes the app. "Yes" asks Play for an in-app review and hands it to the
 * listener; "Not really" goes to onDisliked, where callers open FeedbackDialog.
 */
public class ReviewAppDialog extends Dialog {

    public interface ReviewListener {
        void onClosed(Dialog dialog);

        /**
         * Receives only the manager and the review info; starting the flow with them is left to
         * the implementer.
         */
        void onReviewLaunched(ReviewManager manager, ReviewInfo reviewInfo, Dialog dialog);

        void onLiked(Dialog dialog);

        void onDisliked(Dialog dialog);
    }

    /**
     * Kept for ReviewManagerFactory, which needs it on each like tap.
     */
    private Context context;
    private ReviewListener listener;

    private ImageButton closeButton;
    private Button likeButton;
    private Button dislikeButton;

    public ReviewAppDialog(Context context, ReviewListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_review_app);

        closeButton = (ImageButton) findViewById(R.id.btn_close);
        likeButton = (Button) findViewById(R.id.btn_like);
        dislikeButton = (Button) findViewById(R.id.btn_dislike);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClosed(ReviewAppDialog.this);
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new manager and a new request are made on each tap, so repeated taps each end
                // in their own onLiked.
                final ReviewManager manager = ReviewManagerFactory.create(context);
                manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        // Without review info the Play flow is skipped; the answer still counts.
                        if (task.isSuccessful()) {
                            // onReviewLaunched runs before onLiked, so a caller that closes the
                            // dialog in onLiked has already received the review info.
                            listener.onReviewLaunched(manager, task.getResult(), ReviewAppDialog.this);
                        }
                        listener.onLiked(ReviewAppDialog.this);
                    }
                });
            }
        });

        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDisliked(ReviewAppDialog.this);
            }
        });
    }
}
