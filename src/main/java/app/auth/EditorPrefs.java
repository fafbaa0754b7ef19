/*
 * Mirrors two editor settings between static fields and a private SharedPreferences file: load
 * copies them in, save writes them back, and a null context makes either call do nothing.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class EditorPrefs {

    public static boolean showProjectPreviewTips;
    public static String lastEditProjectId;

    public static void load(Context ctx) {
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences("com.cyvetra.editor.TTEditorPreferences"
                    , Context.MODE_PRIVATE);
            // Missing keys fall back to showing the tips and an empty project id.
            showProjectPreviewTips = prefs.getBoolean("SHOW_PROJECT_PREVIEW_TIPS", true);
            lastEditProjectId = prefs.getString("LAST_EDIT_PROJECT_ID", "");
        }
    }

    public static void save(Context ctx) {
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences("com.cyvetra.editor.TTEditorPreferences"
                    , Context.MODE_PRIVATE);
            // clear() first drops any other key in this file, and commit() writes synchronously on
            // the calling thread.
            prefs.edit()
                    .clear()
                    .putBoolean("SHOW_PROJECT_PREVIEW_TIPS", showProjectPreviewTips)
                    .putString("LAST_EDIT_PROJECT_ID", lastEditProjectId)
                    .commit();
        }
    }

}
