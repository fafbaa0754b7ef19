package app.editor.api;

import android.graphics.Bitmap;

import com.cyvetra.editor.TTEditorMainActivityV2;

import app.card.ProjectEditor;
import app.card.SaveProjectTask;

/**
 * Operations the editor relies on: readiness, export, progress, dialogs and messages, saving state
 * and bitmaps, and release when done.
 */
public interface EditorCallback {

	void setListener(SaveProjectTask.SaveCallback saveCallback);

	boolean isReady();

	int export(String currentImageUri, String name, String bookName, String customName, String bookmarkString,
			int outputQuality, String outputFormat, String absoluteOutputFile);

	void showDialog(TTEditorMainActivityV2 editorMainActivity, String string);

	void showMessage(TTEditorMainActivityV2 editorMainActivity, String string);

	void setProgress(int progress);

	int getCount(ProjectEditor editor);

	void saveState(String name);

	int compareValues(String imageUri, String originalImageUri);

	String saveBitmap(String newName, int newWidth, String outputFormat, Bitmap bitmap);

	void release();

}
