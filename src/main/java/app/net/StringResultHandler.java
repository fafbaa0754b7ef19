/*
 * Extracts a token string from an XML response with ProjectParser.parseToken during onParsed, and
 * hands it with the header fields to onResult when onComplete runs.
 */
package app.net;

import android.app.Activity;

import app.xml.ProjectParser;
import app.format.CheckEvent;

public abstract class StringResultHandler extends ServerResponseHandler {

	private String value = null;

	public StringResultHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed (int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {
		
		switch (format) {
			case XML:
				// Parser specific
				value = ProjectParser.getInstance().parseToken(getXmlParser());
				break;
	
			// value stays null for JSON responses.
			case JSON:
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, value);
	}
	
	public abstract void onResult(int code, String message, String errorMessage, String value);

}
