/*
 * Sends a text, together with the frame's font family, doubled size, leading and font size, to the
 * server for checking, and passes the reply to a listener. The response handler is made in the
 * constructor and bound to the text frame's idx. setListener must be called before the reply
 * arrives for the result to be delivered.
 */
package app.editor.check;

import android.app.Activity;
import android.util.Log;

import app.net.GlyphResultHandler;
import app.services.EditorServices;
import app.task.Task2;
import com.cyvetra.editor.templates.item.TextFrame;
import app.sticker.Page2;

public class TextRecognizeTask extends Task2<Page2.TextFrame2> {
    private Page2.TextFrame2 owner;
    private TextFrame textFrame;
    private String text;
    private boolean showProgress;
    private Activity activity;
    private boolean cancelled = false;
    private GlyphResultHandler recognizer;
    private TextResultListener listener;

    public interface TextResultListener {
        void onTextResult(TextFrame textFrame, int serverId, String imageUrl, String sampleText, String textMeta, String styleVector, String flowJson, int textCount);
    }

    public TextRecognizeTask(Activity activity, Page2.TextFrame2 frame2, TextFrame textFrame, String text, boolean showProgress) {
        super(frame2);
        this.activity = activity;
        this.owner = frame2;
        this.textFrame = textFrame;
        this.text = text;
        this.showProgress = showProgress;
        this.recognizer = new GlyphResultHandler(activity, textFrame.idx) {
            @Override
            public void onResult(int index, String url, String sampleResult, String textResult, String style, String rsp, int max) {
                Log.v("Casey test", "check text end : " + text);
                // A reply arriving after cancel() or before setListener() is dropped.
                if (listener != null && !cancelled) {
                    Log.v("Casey test", "check text listener : " + text);
                    listener.onTextResult(textFrame, index, url, sampleResult, textResult, style, rsp, max);
                }
            }
        };
    }

    @Override
    public void execute() {
        // Dimensions are doubled before sending; for example, a width of 120 is sent as "240.0".
        float w = owner.getWidth()*2.0f;
        float h = owner.getHeight()*2.0f;

        Log.v("Casey test", "check text start : " + text);

        EditorServices.projectApi.checkText(text,
                textFrame.fontFamily, String.valueOf(w), String.valueOf(h), String.valueOf(owner.getLeading()), String.valueOf(textFrame.fontSize), showProgress, recognizer);
    }

    public void setListener(TextResultListener listener) {
        this.listener = listener;
    }

    /**
     * Does not stop the request. It only makes the pending reply be ignored, and dropping the
     * listener releases it.
     */
    public void cancel() {
        cancelled = true;
        listener = null;
    }
}
