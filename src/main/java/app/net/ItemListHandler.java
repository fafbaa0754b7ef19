/*
 * Builds a coupon list from an XML response by giving the shared pull parser to CouponParser in
 * onParsed, and reports it with code, message and error text through onResult once onComplete
 * runs.
 */
package app.net;

import android.app.Activity;

import java.util.ArrayList;

import api.CouponApi;
import app.xml.CouponParser;
import app.format.CheckEvent;

public abstract class ItemListHandler extends ServerResponseHandler {

	private ArrayList<CouponApi.CouponData> items = null;

	public ItemListHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed (int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {

		switch (format) {
			case XML:
				// Parser specific
				items = CouponParser.getInstance().parseCoupons(getXmlParser());

				break;
	
			// JSON responses leave items null.
			case JSON:
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, items);
	}
	
	public abstract void onResult(int code, String message, String errorMessage, ArrayList<CouponApi.CouponData> items);
}
