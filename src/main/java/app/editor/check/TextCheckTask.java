package app.editor.check;

import android.content.Context;

import app.auth.StringResources;
import app.card.ProjectEditor;
import app.editor.helper.ProductHelper;
import app.editor.helper.TextFrameJson;
import app.editor.page.PhotoPageUtils;
import sticker.EditorFaceGroup;
import app.task.Task2;
import app.util2.AppUtils;

import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import fe.b0_2;
import fe.d0_2;
import fe.f0_2;
import fe.u_2;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Posts the document's text frames to the batch text-check endpoint and records one FaceData per
 * returned frame in the document's face groups.
 */
public class TextCheckTask extends Task2<ProjectEditor> {
    private ProjectEditor document;
    private Context context;
    private b0_2 httpClient;
    private CompletionListener listener2;

    public interface CompletionListener {
        void onCompleted();
    }

    public TextCheckTask(Context context, ProjectEditor document, CompletionListener listener2) {
        super(document);

        this.context = context;
        this.document = document;
        this.listener2 = listener2;

        // Both timeouts on the client builder are set to 15 seconds.
        b0_2.a_2 builder = new b0_2.a_2();
        builder.I(15L, TimeUnit.SECONDS);
        builder.H(15L, TimeUnit.SECONDS);
        this.httpClient = builder.a();
    }

    @Override
    public void execute2() {
        // All work runs on a new thread, so listener2.onCompleted() is called off the calling
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject textFrameRequestJson = TextFrameJson.buildJson(context, document);
                // With nothing to check, the task completes as a success without sending a
                // request.
                if (textFrameRequestJson == null) {
                    listener2.onCompleted();
                    TextCheckTask.this.succeed();
                    return;
                }

                u_2.a_2 bodyBuilder = new u_2.a_2();
                try {
                    // Each value is sent as a string form field. If iteration throws, the request
                    // still goes out with the fields added so far.
                    Iterator<String> keys = textFrameRequestJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        bodyBuilder.a(key, textFrameRequestJson.optString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                u_2 requestBody = bodyBuilder.c();
                d0_2 request = new d0_2.a_2()
                        .i("https://www.editor-service.example/editor2/api/batch_checktext/")
                        .e(requestBody)
                        .a();

                f0_2 response = null;
                // If the call fails, completion and success are reported here. response stays
                // null, so the block below is skipped.
                try {
                    response = httpClient.c(request).a();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener2.onCompleted();
                    TextCheckTask.this.succeed();
                }

                if (response != null) {
                    try {
                        String responseBody = response.a().p();
                        JSONObject responseJson = new JSONObject(responseBody);
                        // result, isOverflow, glyphs

                        Iterator<String> keys = responseJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = responseJson.optString(key);
                            try {
                                // keys have the form "<page editIdx>;<frame idx>"
                                String[] splits = key.split(";");
                                String sidxStr = splits[0];
                                String fidxStr = splits[1];
                                int sidx = Integer.parseInt(sidxStr);
                                int fidx = Integer.parseInt(fidxStr);

                                JSONObject valueJson = new JSONObject(value);
                                String result = valueJson.optString("result");
                                String isOverflow = valueJson.optString("isOverflow");
                                String glyphs = valueJson.optString("glyphs");

                                EditorFaceGroup.FaceData faceData = new EditorFaceGroup.FaceData(sidx, fidx, EditorFaceGroup.FaceData.TYPE_TEXT);
                                Page page = document.findPageByEditIdx(sidx);
                                TextFrame textFrame = null;
                                if (page != null) {
                                    textFrame = page.getTextFrameByIdx(fidx);
                                }

                                // Overflow takes precedence: the content comparison runs only when
                                // the frame does not overflow.
                                if (isOverflow.equals("y")) {
                                    faceData.isValid = false;
                                    faceData.level = EditorFaceGroup.FaceData.LEVEL_ERROR;
                                    faceData.reason = EditorFaceGroup.FaceData.REASON_OVERFLOW;
                                    faceData.title = context.getString(StringResources.com_tt_editor_final_check_list_error_title_overflow);
                                } else {
                                    AppUtils.isNullOrNullString(glyphs);
                                    if (ProductHelper.isTextFrameChanged(document, textFrame, result)) {
                                        faceData.isValid = false;
                                        faceData.level = EditorFaceGroup.FaceData.LEVEL_ERROR;
                                        faceData.reason = EditorFaceGroup.FaceData.REASON_DIFF;
                                        faceData.title = context.getString(StringResources.com_tt_editor_final_check_list_error_title_dump_diff);
                                    } else {
                                        faceData.isValid = true;
                                        faceData.level = EditorFaceGroup.FaceData.LEVEL_OK;
                                        faceData.reason = EditorFaceGroup.FaceData.REASON_NONE;
                                    }
                                }

                                // If neither a group nor the page exists, page.editIdx throws, and
                                // the catch below drops that entry.
                                EditorFaceGroup faceGroup = document.getFaceGroup(sidx);
                                if (faceGroup == null) {
                                    faceGroup = new EditorFaceGroup(page.editIdx, PhotoPageUtils.getPageName(context, document, page.editIdx));
                                    document.putFaceGroup(faceGroup);
                                }
                                faceGroup.addFaceData(faceData);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Runs after every entry, even if some entries failed individually.
                        listener2.onCompleted();
                        TextCheckTask.this.succeed();
                    } catch (Exception e) {
                        // An unreadable or non-JSON body still completes the listener, but the
                        // task reports notifyListener(0) instead of succeed.
                        e.printStackTrace();
                        listener2.onCompleted();
                        TextCheckTask.this.notifyListener(0);
                    }
                }
            }
        }).start();
    }
}
