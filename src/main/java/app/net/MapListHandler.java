/*
 * Turns an XML notification response into a list of string maps via NotificationParser during
 * onParsed, and delivers that list with the header values to onResult from onComplete.
 */
package app.net;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Map;

import app.xml.NotificationParser;
import app.format.CheckEvent;

public abstract class MapListHandler extends ServerResponseHandler {

	private ArrayList<Map<String, String>> maps = null;

	public MapListHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed(int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {

		switch (format) {
			case XML:
				maps = NotificationParser.getInstance().parseNotifications(getXmlParser());
				break;
	
			// No JSON parsing here: maps stays null.
			case JSON:
				break;
		}
	}

	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, maps);
	}
	
	public abstract void onResult(int code, String message, String errorMessage, ArrayList<Map<String, String>> maps);
	
}
