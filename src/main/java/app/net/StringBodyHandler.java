/*
 * Reads a photo id string from an XML response via ProjectParser.parsePhotoId in onParsed, and
 * delivers it with the header fields to onResult from onComplete.
 */
package app.net;

import android.app.Activity;

import app.xml.ProjectParser;
import app.format.CheckEvent;

public abstract class StringBodyHandler extends ServerResponseHandler {

	/**
	 * Starts empty rather than null, so JSON responses deliver an empty string.
	 */
	private String body = "";

	public StringBodyHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed(int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {
		
		switch (format) {
			case XML:
				// Parser specific
				body = ProjectParser.getInstance().parsePhotoId(getXmlParser());
				break;
	
			case JSON:
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, body);
	}
	
	public abstract void onResult(int code, String message, String errorMessage, String body);

}
