package hd.tintint.l.android;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown while the server answers code 99. TTServerReceiver starts it with the server's message in
 * "errmsg", updates it through showMessage, and leaves it for AppLaunch once the server answers
 * code 1 again.
 */
public class TTMaintainActivity extends AppCompatActivity {

    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain);
        messageText = (TextView) findViewById(R.id.txt_maintain_message);

        String message = getIntent().getStringExtra("errmsg");
        if (message != null) {
            showMessage(message);
        }
    }

    public void showMessage(String message) {
        messageText.setText(message);
    }
}
