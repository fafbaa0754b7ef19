/*
 * Book product keyed "shashinbook-portrait-l"; create stores the context that the inherited page
 * and price queries read.
 */
package app.book;

import android.content.Context;

public class ShashinPortraitBookL extends BookProduct {

	public static ShashinPortraitBookL create(Context context) {
		ShashinPortraitBookL book = new ShashinPortraitBookL();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "shashinbook-portrait-l";
	}

}
