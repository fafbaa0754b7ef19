/*
 * Walks the review prompt's dislike path. The listener closes the review dialog and opens a
 * feedback dialog, the text is typed and sent, and the test waits for the sent callback. The
 * server must have received exactly that one text, and the review dialog must be closed. The local
 * backend is started before each test and stopped after it, so the feedback post reaches a running
 * server.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.http.LocalBackend;
import hd.tintint.l.android.R;

@RunWith(RobolectricTestRunner.class)
public class ReviewAppDialogTest {

    @Before
    public void startServer() throws Exception {
        LocalBackend.start();
    }

    @After
    public void stopServer() {
        LocalBackend.stop();
    }

    @Test
    public void notReallyThenFeedbackPostsTheTextAndReportsSent() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        // One-slot arrays let the anonymous listeners hand the dialog and the sent flag back to
        // the test.
        final FeedbackDialog[] feedback = new FeedbackDialog[1];
        final boolean[] sent = new boolean[1];
        ReviewAppDialog review = new ReviewAppDialog(activity, new ReviewAppDialog.ReviewListener() {
            @Override public void onClosed(Dialog dialog) { }
            @Override public void onReviewLaunched(ReviewManager manager, ReviewInfo reviewInfo, Dialog dialog) { }
            @Override public void onLiked(Dialog dialog) { }

            @Override
            public void onDisliked(Dialog dialog) {
                // This dismissal is what the final isShowing check relies on.
                dialog.dismiss();
                feedback[0] = new FeedbackDialog(activity, new FeedbackDialog.FeedbackListener() {
                    @Override public Activity getActivity() { return activity; }
                    @Override public void onBack(Dialog back) { }
                    @Override public void onSent(Dialog dialog) { sent[0] = true; }
                });
                feedback[0].show();
            }
        });
        review.show();

        // This click leads to onDisliked, which fills feedback[0] for the next lines.
        review.findViewById(R.id.btn_dislike).performClick();
        ((EditText) feedback[0].findViewById(R.id.edit_feedback)).setText("slow");
        feedback[0].findViewById(R.id.btn_send).performClick();
        LocalBackend.await(() -> sent[0]);

        // Exactly one feedback text, "slow", must have reached the server.
        assertEquals(Collections.singletonList("slow"), LocalBackend.server.feedbackTexts());
        assertTrue(!review.isShowing());
    }
}
