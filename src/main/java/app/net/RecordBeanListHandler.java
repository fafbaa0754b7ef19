/*
 * Parses product price specs from an XML response with ProductParser.parsePrices in onParsed, and
 * reports the list with the header fields via onResult from onComplete.
 */
package app.net;

import android.app.Activity;

import java.util.ArrayList;

import api.ProductApi;
import app.xml.ProductParser;
import app.format.CheckEvent;

public abstract class RecordBeanListHandler extends ServerResponseHandler {
	
	private ArrayList<ProductApi.ProductSpec> beans = null;

	public RecordBeanListHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed(int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {
		
		switch (format) {
			case XML:
				// The parser's result is cast to raw ArrayList, so its element type is not checked
				// here; JSON leaves beans null.
				beans = (ArrayList) ProductParser.getInstance().parsePrices(getXmlParser());
				break;
	
			case JSON:
				break;
		}
		
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, beans);
	}

	public abstract void onResult(int code, String message, String errorMessage, ArrayList<ProductApi.ProductSpec> beans);
}
