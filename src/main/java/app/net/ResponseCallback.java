/*
 * Callbacks for one server reply; ServerResponseHandler implements onResponse, which calls
 * onParsed and then, unless cut short, onComplete.
 */
package app.net;

import app.format.CheckEvent;

// Server response callback
public interface ResponseCallback {

	public void onResponse(String xmlResponse);

	public void onParsed(int code, String message, String errorMessage, String exception, CheckEvent format, String responseData);

	public void onComplete();

}
