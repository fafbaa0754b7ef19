/*
 * Passes the JSON body built by the base class straight to onResult, doing no parsing of its own.
 */
package app.net;

import android.app.Activity;

import org.json.JSONObject;

import app.format.CheckEvent;

public abstract class JsonObjectHandler extends ServerResponseHandler {
	public JsonObjectHandler(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onComplete() {
		// Null for XML responses; still set for JSON even when a header key such as msg was
		// missing.
		onResult(code, message, errorMessage, getJsonBody());
	}

	@Override
	public void onParsed(int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {
	}
	
	public abstract void onResult(int code, String message, String errorMessage, JSONObject jsonBody);
}
