/*
 * Reads a permalink from an XML response with ProjectParser.parsePermalink in onParsed, then
 * reports it with the header fields through onResult from onComplete.
 */
package app.net;

import android.app.Activity;

import app.xml.ProjectParser;
import app.format.CheckEvent;

public abstract class StringValueHandler extends ServerResponseHandler {

	private String value = null;
	
	public StringValueHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed(int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {
		
		switch (format) {
			case XML:
				value = ProjectParser.getInstance().parsePermalink(getXmlParser());
				break;
	
			// JSON responses leave value null.
			case JSON:
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, value);
	}
	
	public abstract void onResult(int code, String message, String errorMesage, String value);

}
