/*
 * Parses product details from an XML response with ProductParser.parseProducts while onParsed
 * runs, and onComplete passes the list with the header fields to onResult.
 */
package app.net;

import android.app.Activity;

import java.util.ArrayList;

import api.ProductApi;
import app.xml.ProductParser;
import app.format.CheckEvent;

public abstract class RecordListHandler extends ServerResponseHandler {

	private ArrayList<ProductApi.ProductDetail> records = null;

	public RecordListHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed (int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {

		switch (format) {
			case XML:
				// Raw, unchecked cast to ArrayList; a JSON response leaves records null.
				records = (ArrayList) ProductParser.getInstance().parseProducts(getXmlParser());
				break;
	
			case JSON:
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, records);
	}
	
	public abstract void onResult(int code, String message, String errorMessage, ArrayList<ProductApi.ProductDetail> records);
}
