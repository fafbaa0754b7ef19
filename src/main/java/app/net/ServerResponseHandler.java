/*
 * Base for all response handlers: onResponse picks XML or JSON from the body's opening text, reads
 * code, msg, errmsg and exception into public fields, and calls onParsed on the calling thread so
 * a subclass can read its payload. When an activity is set and not finishing, code 99 is broadcast
 * instead; any other result reaches onComplete through a main-looper Handler.
 */
package app.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import app.res.StringResources;
import app.res.TTSdkConfig;
import app.util2.AppUtils;
import app.format.CheckEvent;

public abstract class ServerResponseHandler implements ResponseCallback {
	
	// Parsed result
	public int code = -1;
	public String message = "";			
	public String errorMessage = "";	
	public String exception = "";
	
	// XML parser
	public XmlPullParser xmlParser;

	// JSON result
	public JSONObject jsonBody;

	// Current activity
	private Activity activity;
	/**
	 * Starts as XML and becomes JSON only in the JSON branch of onResponse.
	 */
	private CheckEvent responseFormat = CheckEvent.XML;


	public ServerResponseHandler(Activity activity) {
		super();
		this.activity = activity;
	}

	//
	// Parsers - deals with the actual parsing of the server responses
	//
	
	private void parseJson(String responseData) {

		try {
			
			jsonBody = new JSONObject(responseData);
			// getInt and getString throw when a key is missing; optString gives an empty string
			// for a missing exception.
			code = jsonBody.getInt("code");
			message = jsonBody.getString("msg");
			errorMessage = jsonBody.getString("errmsg");
			exception = jsonBody.optString("exception");
			
		} catch (JSONException e) {
			e.printStackTrace();
			// On failure code keeps any value read before the error, -1 if none, while message and
			// errorMessage get the 701 placeholders.
			message = "{PARSE_ERROR_JSON}"; 
			errorMessage = "(701) " + AppUtils.getStringResource(StringResources.com_tt_webservice_cannot_get_server_response);
		}
		
		setResult(code, message, errorMessage, exception);
	}

	private void setResult(int code, String message, String errorMessage, String exception) {
		this.code = code;
		this.message = message;
		this.errorMessage = errorMessage;
		this.exception = exception;
	}
	
	private void parseXml(String responseData) {

		try {
			xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(responseData));
	        xmlParser.nextTag();

	        // Throws unless the first tag is a response element; the parser stays on it so
	        // subclass parsers continue from there.
	        xmlParser.require(XmlPullParser.START_TAG, null, "response");

	        // attributes can just be accessed like this 
	        code = Integer.parseInt(xmlParser.getAttributeValue(null, "code"));
	        message = xmlParser.getAttributeValue(null, "msg");
	        errorMessage = xmlParser.getAttributeValue(null, "errmsg");
	        exception = xmlParser.getAttributeValue(null, "exception");

		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
			message = "{PARSE_ERROR_XML}"; 
			errorMessage = "(702) " + AppUtils.getStringResource(StringResources.com_tt_webservice_cannot_get_server_response);
			// After an XML failure, subclass parsers therefore receive null from getXmlParser.
			xmlParser = null;
		}

		setResult(code, message, errorMessage, exception);
	}
	
	
	//
	// ResponseCallback overrides
	//
	
	@Override
	public void onResponse(String responseData) {
	
		// Only these two exact prefixes count as XML; anything else, including leading whitespace,
		// goes to the JSON parser.
		if (responseData.startsWith("<?xml") || responseData.startsWith("<response"))
			parseXml(responseData);
		else {
			parseJson(responseData);
			responseFormat = CheckEvent.JSON;
		}

		// Runs before the finishing check, so subclasses parse even when the result is then
		// dropped.
		onParsed(code, message, errorMessage, exception, responseFormat, responseData);

		if (activity != null && activity.isFinishing())
			return;
		
		// code 99 is broadcast instead of being delivered to onComplete
		if (code == 99 && activity != null) {
			Intent intent = new Intent("com.cyvetra.android.webservices.event.ACTION_SERVER_RESPONSE");
			intent.putExtra("code", code);
			intent.putExtra("msg", message);
			intent.putExtra("errmsg", errorMessage);
			activity.sendBroadcast(intent);
			return;
		}
		
		// Posting to the main looper runs onComplete on the UI thread after onParsed has filled
		// the fields.
		Handler handler = new Handler(TTSdkConfig.getContext().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Handle the result on the main thread
				onComplete();
			}
		};
		
		handler.sendEmptyMessage(0);
		
	}

	//
	// Getters
	//

	public JSONObject getJsonBody() {
		return jsonBody;
	}

	public XmlPullParser getXmlParser() {
		return xmlParser;
	}

}
