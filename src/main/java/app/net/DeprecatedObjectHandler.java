/*
 * Parses a single member record from an XML response with UserParser while onParsed runs, and
 * hands it with the header fields to onResult from onComplete; the class is marked deprecated.
 */
package app.net;

import android.app.Activity;

import api.MemberApi;
import app.xml.UserParser;
import app.format.CheckEvent;

@Deprecated
public abstract class DeprecatedObjectHandler extends ServerResponseHandler {

	private MemberApi.MemberData member = null;

	public DeprecatedObjectHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed(int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {
	
		switch (format) {
			case XML:
				// Parser specific
				member = UserParser.getInstance().parseUser(getXmlParser());
				break;
	
			// For JSON the member stays null.
			case JSON:
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, member);
	}
	
	public abstract void onResult(int code, String message, String errorMessage, MemberApi.MemberData member);
}
