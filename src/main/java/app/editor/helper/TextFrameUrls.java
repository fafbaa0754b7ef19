/*
 * Builds the query URL for a server-rendered image of a text frame, plus helpers for the text
 * itself. buildTextImageUrl rejects empty input, takes the server base from the system property
 * "tintint.server" and appends the name/value pairs from buildTextParams. resolveTextValue
 * supplies the project title, subtitle or author for placeholder frames. computeTextCacheKey
 * hashes the text, font size and frame size into a key.
 */
package app.editor.helper;

import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import app.card.ProjectEditor;
import app.editor.page.PhotoPageUtils;
import app.sticker.Page2;
import app.util2.AppUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TextFrameUrls {
    private static ArrayList<NameValuePair> buildTextParams(String text, TextFrame textFrame, Page2.TextFrame2 frame2, float ratio) {
        ArrayList<NameValuePair> textParams = new ArrayList<NameValuePair>();

        // text
        // The typographic apostrophe is sent as a plain one.
        String encodedText = AppUtils.urlEncode(text.replace("’", "'"));
        textParams.add(new BasicNameValuePair("text", encodedText));

        // font
        String encodedFont = AppUtils.urlEncode(textFrame.fontFamily);
        textParams.add(new BasicNameValuePair("font", encodedFont));

        // align
        String align = textFrame.textAlign;
        textParams.add(new BasicNameValuePair("align", align));

        // width
        float tw = frame2.getWidth();
        float th = frame2.getHeight();
        // Horizontal text loses 4 from the doubled frame width; e.g. width 50 gives alt 96 and x =
        // 96 × 5.905512 ≈ 566.93. Height and leading are scaled by the same factor.
        float alt = tw * 2 - (frame2.getTextMode().equals("horizontal") ? 4 : 0);
        float x = alt * 5.905512f;
        String width = String.valueOf(x);
        textParams.add(new BasicNameValuePair("width", width));

        // height
        String height = String.valueOf(((th * 2) - 2) * 5.905512f);
        textParams.add(new BasicNameValuePair("height", height));

        // leading
        String leading = String.valueOf(getTextLeading(frame2) * 5.905512f);
        textParams.add(new BasicNameValuePair("leading", leading));

        // color
        String fontColor = String.valueOf(Integer.parseInt(textFrame.getFontColor().replace("#", ""), 16));
        textParams.add(new BasicNameValuePair("color", fontColor));

        // size: rounded to half a font unit
        float fontSize = Float.parseFloat(textFrame.fontSize);
        float fontUnit = 0.348f;
        // For fontSize 10: 10 × 0.348 = 3.48, doubled 6.96 rounds to 7, halved 3.5, divided back
        // gives about 10.057; kerning is computed from this rounded size.
        float sizeF = (Math.round(fontSize * fontUnit * 2) / 2.0f) / fontUnit;
        String size = String.valueOf(sizeF);
        textParams.add(new BasicNameValuePair("size", size));

        // kerning: ((-0.030612 x font_size) - 0.07551) + 0
        String kerning = String.valueOf(-0.030612f * sizeF + -0.07551f + 0);
        textParams.add(new BasicNameValuePair("kerning", kerning));

        // scale
        String scale = String.valueOf(2.0f);
        textParams.add(new BasicNameValuePair("scale", scale));

        // rotate
        String rotate = String.valueOf(0);
        textParams.add(new BasicNameValuePair("rotate", rotate));

        // crop: 0 for the project title, subtitle and author, 1 otherwise
        String textCrop = String.valueOf((textFrame.name.equals("$__PROJECT_TITLE__")
                || textFrame.name.equals("$__PROJECT_SUBTITLE__")
                || textFrame.name.equals("$__PROJECT_AUTHOR__")) ? 0 : 1);
        textParams.add(new BasicNameValuePair("crop", textCrop));

        // m_scale
        String m_scale = String.valueOf(ratio * (frame2.getWidth() / x / 2f));
        textParams.add(new BasicNameValuePair("m_scale", m_scale));
        return textParams;
    }

    private static float getTextLeading(Page2.TextFrame2 textFrame) {
        // Math.round would turn 2.5 into 3, so 2.5 and 0 are both forced to 2; other values round
        // normally, e.g. 1.4 to 1 and 3.6 to 4.
        float textLeading = Math.round(textFrame.getLeading());
        if (textFrame.getLeading() == 2.5f || textFrame.getLeading() == 0) {
            textLeading = 2;
        }
        return textLeading;
    }

    public static String buildTextImageUrl(String text, TextFrame textFrame, Page2.TextFrame2 frame2, float ratio, boolean lowRes) {
        if (AppUtils.isNullOrNullString(text))
            return null;

        // Empty or "null" text, a missing frame or a non-positive ratio gives null instead of a
        // URL.
        if (textFrame == null || frame2 == null || ratio <= 0f)
            return null;

        // lowRes picks the image2 endpoint instead of image.
        String url = System.getProperty("tintint.server", "https://api.ixritra.example") + (lowRes ? "/api/font/image2?" : "/api/font/image?");
        ArrayList<NameValuePair> params = buildTextParams(text, textFrame, frame2, ratio);

        StringBuilder sb = new StringBuilder(url);
        // Values are appended as built, so only text and font have gone through urlEncode; the URL
        // ends with a trailing '&'.
        for (NameValuePair pair : params) {
            sb.append(pair.getName()).append("=").append(pair.getValue()).append("&");
        }
        return sb.toString();
    }

    public static boolean isTextAllowed(String product, Page page) {
        boolean ret = true;

        // Products that isSinglePageProduct rejects never allow text, and pages with id 732 or 790
        // are excluded too.
        if (!ProductTemplates.isSinglePageProduct(product))
            return false;

        if (page.id.equals("732") || page.id.equals("790"))
            ret = false;

        return ret;
    }

    public static String resolveTextValue(ProjectEditor project, TextFrame textFrame) {
        String textString = textFrame.value_textData;
        // Other $-prefixed names and plain frames keep value_textData.
        if (textFrame.name.startsWith("$")) {
            if (textFrame.name.equals("$__PROJECT_TITLE__")) {
                textString = project.getTitle();
            } else if (textFrame.name.equals("$__PROJECT_SUBTITLE__")) {
                textString = project.getSubTitle();
            } else if (textFrame.name.equals("$__PROJECT_AUTHOR__")) {
                textString = project.getAuthor();
            }
        }
        return textString;
    }

    public static String computeTextCacheKey(String text, TextFrame tf) {
        float width = tf.width * 2f;
        float height = tf.height * 2f;
        // Whole doubled sizes print without a decimal part: width 50 gives "100", while width
        // 50.25 gives "100.5".
        String widthString = width % 1 == 0 ? String.valueOf((int) width) : String.valueOf(width);
        String heightString = height % 1 == 0 ? String.valueOf((int) height) : String.valueOf(height);

        // The font size is truncated to int, and the parts are joined without separators before
        // hashing.
        String input = text + ((int) Float.parseFloat(tf.fontSize)) + widthString + heightString;
        return PhotoPageUtils.md5(input);
    }
}
