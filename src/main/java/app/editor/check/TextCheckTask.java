/*
 * Runs a server-side check of the project's text frames and records the outcome as edit entries on
 * the project. On a background thread it builds the request JSON, posts it as a form, parses a
 * JSON object keyed by page and frame, and adds one text entry per key to that page's face group.
 * Every path calls the completion listener first, then reports success or failure to the base
 * task.
 */
package app.editor.check;

import android.content.Context;

import app.auth.StringResources;
import app.card.ProjectEditor;
import app.editor.helper.ProductHelper;
import app.editor.helper.TextFrameJson;
import app.editor.page.PhotoPageUtils;
import app.sticker.EditData;
import app.task.Task2;
import app.util2.AppUtils;

import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TextCheckTask extends Task2<ProjectEditor> {
    private ProjectEditor document;
    private Context context;
    /**
     * Built per task with 15-second connect and read timeouts.
     */
    private OkHttpClient httpClient;
    private CompletionListener listener;

    public interface CompletionListener {
        void onCompleted();
    }

    public TextCheckTask(Context context, ProjectEditor document, CompletionListener listener) {
        super(document);

        this.context = context;
        this.document = document;
        this.listener = listener;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        this.httpClient = builder.build();
    }

    @Override
    public void execute() {
        // All work runs on a new thread, so listener.onCompleted() is called off the calling
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null request means there is nothing to check, so the task ends as a success
                // without any network call.
                JSONObject textFrameRequestJson = TextFrameJson.buildJson(context, document);
                if (textFrameRequestJson == null) {
                    listener.onCompleted();
                    TextCheckTask.this.succeed();
                    return;
                }

                FormBody.Builder bodyBuilder = new FormBody.Builder();
                try {
                    // Each top-level JSON key becomes one form field. optString turns a non-string
                    // value into its text, so nested objects are sent as JSON strings.
                    Iterator<String> keys = textFrameRequestJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        bodyBuilder.add(key, textFrameRequestJson.optString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FormBody requestBody = bodyBuilder.build();
                // The base address comes from the "tintint.server" system property, falling back
                // to the built-in default, with the check path appended.
                Request request = new Request.Builder()
                        .url(System.getProperty("tintint.server", "https://www.editor-service.example") + "/editor2/api/batch_checktext/")
                        .post(requestBody)
                        .build();

                Response response = null;
                // If the call fails, completion and failure are reported here. response stays
                // null, so the block below is skipped.
                try {
                    response = httpClient.newCall(request).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onCompleted();
                    TextCheckTask.this.notifyListener(0);
                }

                if (response != null) {
                    try {
                        // The whole body must parse as one JSON object, or the outer catch reports
                        // failure.
                        String responseBody = response.body().string();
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

                                // Each value is itself a JSON string carrying the result,
                                // isOverflow and glyphs fields. Missing fields read as empty
                                // strings.
                                JSONObject valueJson = new JSONObject(value);
                                String result = valueJson.optString("result");
                                String isOverflow = valueJson.optString("isOverflow");
                                String glyphs = valueJson.optString("glyphs");

                                EditData.EditEntry faceData = new EditData.EditEntry(sidx, fidx, EditData.EditEntry.TYPE_TEXT);
                                Page page = document.findPageByEditIdx(sidx);
                                TextFrame textFrame = null;
                                if (page != null) {
                                    textFrame = page.getTextFrameByIdx(fidx);
                                }

                                // Overflow wins. When isOverflow is "y" the frame is marked an
                                // error without comparing its text. Any other value, including
                                // empty, goes on to the change check.
                                if (isOverflow.equals("y")) {
                                    faceData.valid = false;
                                    faceData.level = EditData.EditEntry.LEVEL_ERROR;
                                    faceData.code = EditData.EditEntry.CODE_TEXT_OVERFLOW;
                                    faceData.message = context.getString(StringResources.com_tt_editor_final_check_list_error_title_overflow);
                                } else {
                                    AppUtils.isNullOrNullString(glyphs);
                                    // Compares the server's result for this frame with the
                                    // document. textFrame is null when the page or frame is not
                                    // found.
                                    if (ProductHelper.isTextFrameChanged(document, textFrame, result)) {
                                        faceData.valid = false;
                                        faceData.level = EditData.EditEntry.LEVEL_ERROR;
                                        faceData.code = EditData.EditEntry.CODE_TEXT_DIFF;
                                        faceData.message = context.getString(StringResources.com_tt_editor_final_check_list_error_title_dump_diff);
                                    } else {
                                        faceData.valid = true;
                                        faceData.level = EditData.EditEntry.LEVEL_NONE;
                                        faceData.code = EditData.EditEntry.CODE_NONE;
                                    }
                                }

                                // Face groups are made on demand, one per page editIdx, and
                                // registered with the document before the entry is added.
                                EditData faceGroup = document.getFaceGroup(sidx);
                                if (faceGroup == null) {
                                    faceGroup = new EditData(page.editIdx, PhotoPageUtils.getPageName(context, document, page.editIdx));
                                    document.addFaceGroup(faceGroup);
                                }
                                faceGroup.addEntry(faceData);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Reached after all keys are handled, even if some were skipped by the
                        // inner catch.
                        listener.onCompleted();
                        TextCheckTask.this.succeed();
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onCompleted();
                        TextCheckTask.this.notifyListener(0);
                    }
                }
            }
        }).start();
    }
}
