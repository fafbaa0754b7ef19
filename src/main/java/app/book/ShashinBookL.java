/*
 * Book product for the "shashinbook-l" key; create sets the context used by inherited lookups.
 */
package app.book;

import android.content.Context;

public class ShashinBookL extends BookProduct {

	public static ShashinBookL create(Context context) {
		ShashinBookL book = new ShashinBookL();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "shashinbook-l";
	}

}
