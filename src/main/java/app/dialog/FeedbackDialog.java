/*
 * Collects free-text feedback and posts it through memberApi.sendFeedback. The dialog never
 * dismisses itself: back and a finished send are handed to the listener along with the dialog, and
 * the listener decides what to close. getActivity supplies the activity that the response handler
 * needs.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

import app.net.JsonObjectHandler;
import app.services.EditorServices;

import hd.tintint.l.android.R;

/**
 * Takes the user's words on what to improve and posts them to member/sent_user_feedback.
 */
public class FeedbackDialog extends Dialog {

    public interface FeedbackListener {
        Activity getActivity();

        void onBack(Dialog dialog);

        void onSent(Dialog dialog);
    }

    private FeedbackListener listener;

    private EditText feedbackEdit;
    private Button backButton;
    private Button sendButton;

    public FeedbackDialog(Context context, FeedbackListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);

        feedbackEdit = (EditText) findViewById(R.id.edit_feedback);
        backButton = (Button) findViewById(R.id.btn_back);
        sendButton = (Button) findViewById(R.id.btn_send);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only reports the tap; closing is up to the listener.
                listener.onBack(FeedbackDialog.this);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before sending so a second tap cannot post twice; it is never enabled
                // again, so each dialog makes only one attempt.
                sendButton.setEnabled(false);
                // The text goes as typed, which may be empty.
                EditorServices.memberApi.sendFeedback(feedbackEdit.getText().toString(), new JsonObjectHandler(listener.getActivity()) {
                    @Override
                    public void onResult(int code, String message, String errorMessage, JSONObject jsonBody) {
                        // Called whatever the result code is, so an error reply also counts as
                        // sent.
                        listener.onSent(FeedbackDialog.this);
                    }
                });
            }
        });
    }
}
