/*
 * Handles a response meant to carry count, offset and total: for XML it passes the pull parser to
 * CartParser.parseExpressTotals, whose return value is not kept, and onComplete reports the header
 * fields plus the three counters.
 */
package app.net;

import android.app.Activity;

import app.xml.CartParser;
import app.format.CheckEvent;

public abstract class CountedResultHandler extends ServerResponseHandler {

	/**
	 * Each counter starts at -1 and is passed to onResult as held.
	 */
	private int count = -1;
	private int offset = -1;
	private int total = -1;

	public CountedResultHandler(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onParsed (int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {
		
		switch (format) {
			case XML:
				// Parser specific
		        CartParser.getInstance().parseExpressTotals(getXmlParser());
				break;
	
			case JSON:
				break;
		}
	}
	
	@Override
	public void onComplete() {
		onResult(code, message, errorMessage, count, offset, total);
	}
	
	public abstract void onResult(int code, String message, String errorMessage, int count, int offset, int total);
}
