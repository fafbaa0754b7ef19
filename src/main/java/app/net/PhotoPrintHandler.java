/*
 * Reads photo prints from a JSON body, even when the response was detected as XML, into two lists
 * of ids and backgrounds that onComplete hands to onResult.
 */
package app.net;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.format.CheckEvent;

public abstract class PhotoPrintHandler extends ServerResponseHandler{

	/**
	 * Both lists start empty and are never replaced, so onResult never receives null; entries
	 * added before an exception stay in them.
	 */
	private ArrayList<String> photoIds = new ArrayList<String>();
	private ArrayList<String> backgrounds = new ArrayList<String>();

	public PhotoPrintHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed (int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {

		switch (format) {
			case XML:
				// falls through: the response is always read as JSON
			case JSON:
				try {
					JSONObject dataObjects = new JSONObject(responseData);
					
					// The value under data, and then the one under photoprints, is read as a
					// string and parsed again as an object.
					JSONObject props = new JSONObject(dataObjects.getString("data"));

					// Photoprints
					JSONObject photoobj = new JSONObject(props.getString("photoprints"));

					// photoprints is keyed; its values are copied in the order keys() yields, and
					// each must be an object with id and background.
					Iterator<String> iterator = photoobj.keys();

					JSONArray jsonitems = new JSONArray();
					
					while(iterator.hasNext()) {
					    String key = iterator.next();
					    jsonitems.put(photoobj.get(key));
					}
					
					for (int i= 0; i < jsonitems.length(); i++) {
						
						JSONObject jsonitem = jsonitems.getJSONObject(i);

						photoIds.add(jsonitem.getString("id"));
						backgrounds.add(jsonitem.getString("background"));
					}

					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, photoIds, backgrounds);
	}

	public abstract void onResult(int code, String message, String errorMessage,
			ArrayList<String> photoIds, ArrayList<String> backgrounds);

}
