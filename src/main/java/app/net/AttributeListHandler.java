/*
 * Collects the alert list from an XML server response: onParsed hands the inherited pull parser,
 * left on the response element, to AlertParser and keeps its list, and onComplete later passes
 * that list with the header fields to onResult.
 */
package app.net;

import android.app.Activity;

import java.util.ArrayList;

import api.AlertApi;
import app.xml.AlertParser;
import app.format.CheckEvent;

public abstract class AttributeListHandler extends ServerResponseHandler {

	private ArrayList<AlertApi.AlertData> attributes = null;

	public AttributeListHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed (int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {

		switch (format) {
			case XML:
				// Parser specific
				attributes = AlertParser.getInstance().parseAlerts(getXmlParser());
				break;
	
			// Nothing is read here, so attributes stays null for JSON responses.
			case JSON:
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, attributes);
	}
	
	public abstract void onResult(int code, String message, String errorMessage, ArrayList<AlertApi.AlertData> attributes);

}
