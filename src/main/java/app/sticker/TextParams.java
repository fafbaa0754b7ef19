package app.sticker;

import com.cyvetra.editor.templates.item.TextFrame;

/**
 * One text frame as sent for the server's text check: the key "editIdx;idx" of the frame, the
 * layout frame's size (doubled, as TextRecognizeTask sends it for one frame) and leading, the project frame's font settings and the text to lay out.
 * Text frames are laid out unrotated, as for the text image (TextFrameUrls).
 */
public class TextParams {
    public String srcIdx;
    public float width;
    public float height;
    public float leading;
    public String fontSize;
    public String textAlign;
    public String fontFamily;
    public int rotate;
    public boolean rotateEnable;
    public String text;

    public TextParams(int editIdx, TextFrame frame, Page2.TextFrame2 layoutFrame, String text) {
        this.srcIdx = editIdx + ";" + frame.idx;
        this.width = layoutFrame.getWidth() * 2.0f;
        this.height = layoutFrame.getHeight() * 2.0f;
        this.leading = layoutFrame.getLeading();
        this.fontSize = frame.fontSize;
        this.textAlign = frame.textAlign;
        this.fontFamily = frame.fontFamily;
        this.rotate = 0;
        this.rotateEnable = false;
        this.text = text;
    }
}
