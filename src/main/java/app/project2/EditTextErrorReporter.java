/*
 * Reports editor text errors as the analytics event "editer_edit_text_error", with the page layout
 * id as its only parameter and the context given at construction.
 */
package app.project2;

import android.content.Context;

import app.cart.AnalyticsTracker;
import app.editor.api.EventLogger;

import java.util.HashMap;

public class EditTextErrorReporter implements EventLogger {
	private Context context;

	public EditTextErrorReporter(Context context) {
		this.context = context;
	}

	@Override
	public void logError(String layoutId) {
		HashMap<String, String> params = new HashMap();
		params.put("page_layout_id", layoutId);
		AnalyticsTracker.getInstance().logEventWithMap(context, "editer_edit_text_error", params);
	}
}
