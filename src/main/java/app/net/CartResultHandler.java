/*
 * Reads a cart from an XML server response through CartParser during onParsed, then delivers it to
 * onResult with the code, message, error text and exception from the shared header once onComplete
 * runs.
 */
package app.net;

import android.app.Activity;

import com.cyvetra.android.webservices.controller.TTCartController;

import app.xml.CartParser;
import app.format.CheckEvent;

public abstract class CartResultHandler extends ServerResponseHandler {

	private TTCartController.CartItem cart = null;

	public CartResultHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onParsed (int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {

		switch (format) {
			case XML:
				// Parser specific
				cart = CartParser.getInstance().parseCart(getXmlParser());
		        break;
	
			// JSON bodies are not parsed, so cart stays null for them.
			case JSON:
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, exception, cart);
	}
	
	public abstract void onResult(int code, String message, String errorMesage, String exception, TTCartController.CartItem cart);
}
