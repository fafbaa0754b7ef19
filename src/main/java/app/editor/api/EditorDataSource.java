package app.editor.api;

import org.json.JSONObject;

import app.card.ProjectEditor;

/**
 * Key-value store behind the editor, with per-editor index and label lookups.
 */
public interface EditorDataSource {

	String getValue(String key);

	boolean hasValue(String key);

	boolean removeValue(String key);

	String getName();

	int getIndex(ProjectEditor editor);

	String getLabel(ProjectEditor editor);

	void reset();

	String getState();

	String getSource();

	JSONObject parseJsonObject(String source);
}
