/*
 * Pulls the result, isOverflow and glyphs strings out of the body, always parsed as JSON whatever
 * format was detected, and passes them with the header fields and a caller-chosen flags value to
 * onResult.
 */
package app.net;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import app.format.CheckEvent;

public abstract class GlyphResultHandler extends ServerResponseHandler{

	private String result = null;
	private String isOverflow = null;
	private String glyphs = null;
	/**
	 * Set only by the constructors, 0 by default, and handed to onResult unchanged.
	 */
	private int flags;

	public GlyphResultHandler(Activity activity) {
		super(activity);
		flags= 0;
	}
	
	public GlyphResultHandler(Activity activity, int flags) {
		super(activity);

		this.flags = flags;
	}

	@Override
	public void onParsed (int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {

		switch (format) {
			case XML:
				// falls through: the response is always read as JSON
	
			case JSON:
				try {
					
					// Each line parses responseData again; getString throws when a key is missing,
					// so a failure leaves that field and the ones after it null.
					result = new JSONObject(responseData).getString("result");
					isOverflow = new JSONObject(responseData).getString("isOverflow");
					glyphs = new JSONObject(responseData).getString("glyphs");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, result, isOverflow, glyphs,flags);
	}

	public abstract void onResult(int code, String message, String errorMessage, String result, String isOverflow, String glyphs,int flags);

}
