package app.editor.api;

import android.graphics.Bitmap;

import com.cyvetra.editor.TTEditorMainActivityV2;

import app.card.ProjectEditor;
import app.card.SaveProjectTask;

/**
 * Operations the editor relies on: saving the project info, raw data, pages, state and bitmaps,
 * readiness, draft upload, progress, opening the preview or the cart, and release when done.
 */
public interface EditorCallback {

	void uploadDraft(SaveProjectTask.SaveCallback saveCallback);

	boolean isReady();

	int saveInfo(String pid, String permalink, String product, String createAt, String title,
			int percent, String pageCount, String version);

	void openPreview(TTEditorMainActivityV2 editorMainActivity, String pid);

	void finishToCart(TTEditorMainActivityV2 editorMainActivity, String pid);

	void setProgress(int progress);

	int savePages(ProjectEditor editor);

	void saveState(String name);

	int saveRawData(String pid, String projectXml);

	String saveBitmap(String pid, int pageIndex, String mode, Bitmap bitmap);

	void release();

}
