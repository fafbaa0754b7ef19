package app.editor.api;

import org.json.JSONObject;

import app.card.ProjectEditor;

/**
 * Project and product data behind the editor: project folder, product flags and settings, and
 * per-editor page count and price.
 */
public interface EditorDataSource {

	String getProjectFolder(String pid);

	boolean isMasterIndexEnabled(String product);

	boolean isThemeExclusive(String product);

	String getFrames();

	int getPageCount(ProjectEditor editor);

	String getPriceLabel(ProjectEditor editor);

	void reset();

	String getCardCategories();

	String getAppVersion();

	JSONObject parseJsonObject(String source);
}
