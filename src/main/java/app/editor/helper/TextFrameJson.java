/*
 * Gathers the text of every page into one flat JSON object. collectTexts walks each page's text
 * frames and keeps those whose stored and resolved values are both non-empty. Each kept frame is
 * paired with its layout frame and vertical-layout text as TextParams. toJson then writes every
 * TextParams as form-style keys.
 */
package app.editor.helper;

import android.content.Context;

import app.card.ProjectEditor;
import app.sticker.Page2;
import app.sticker.TextParams;
import app.util2.AppUtils;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字框 JSON Builder
 */
public class TextFrameJson {

    public static JSONObject buildJson(Context context, ProjectEditor pe) {
        // context is not used; the result is null when no text frame qualifies.
        return toJson(collectTexts(pe, pe.getPages()));
    }

    private static JSONObject toJson(ArrayList<TextParams> pageParamsList) {
        if (pageParamsList != null && pageParamsList.size() > 0) {
            JSONObject jsonObj = new JSONObject();

            for(TextParams param: pageParamsList) {
                // Keys take the form src[index][field], e.g. srcIdx 2 yields "src[2][width]"; a
                // later entry with the same srcIdx overwrites the earlier values.
                String frame = "src["+param.srcIdx + "][";
                try {

                    jsonObj.put(frame + "width]", param.width);             //文字框的寬
                    jsonObj.put(frame + "height]", param.height);            //文字框的高
                    jsonObj.put(frame + "leading]", param.leading);           //文字與文字的間距
                    jsonObj.put(frame + "fontSize]", param.fontSize);   		//字體大小
                    jsonObj.put(frame + "textAlign]", param.textAlign);    //文字對齊方式
                    jsonObj.put(frame + "fontFamily]", param.fontFamily);		//字型
                    jsonObj.put(frame + "rotate]", param.rotate);   			//轉向

                    jsonObj.put(frame + "rotateEnable]", param.rotateEnable);    	//旋轉狀態

                    jsonObj.put(frame + "text]", param.text);              //文字

                } catch (JSONException e) {
                    // A failing put is only logged, and the remaining fields and frames are still
                    // written.
                    e.printStackTrace();
                }
            }

            return jsonObj;
        }


        return null;
    }

    /**
     * 收集各頁的 TextParams。
     */
    private static ArrayList<TextParams> collectTexts(ProjectEditor pe, ArrayList<Page> pages) {
        ArrayList<TextParams> result = new ArrayList<>();
        for (Page page : pages) {
            Page2 page2 = pe.getPageLayout(page);

            for (TextFrame frame : page.texts) {

                if (!AppUtils.isNullOrNullString (frame.value) &&
                    !AppUtils.isNullOrNullString (TextFrameUrls.resolveTextValue(pe, frame))) {

                    // The layout frame is looked up by the text frame's idx.
                    Page2.TextFrame2 tf2 = page2.findTextFrame(frame.idx);
                    if (tf2 == null) {
                        // 找不到對應文字框時，停止收集並回傳目前結果
                        return result;
                    }

                    // The resolved text, not frame.value, is what gets laid out vertically and
                    // stored in the params.
                    String vt = tf2.toVerticalLayout(TextFrameUrls.resolveTextValue(pe, frame));
                    TextParams params = new TextParams(page.editIdx, frame, tf2, vt);

                    result.add(params);

                } // end if
            } // end for
        } // end for pages

        return result;
    }
}
