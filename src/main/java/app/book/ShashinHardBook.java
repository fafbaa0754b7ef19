/*
 * Book product tied to the "shashinbook-h" key; create sets the context that the inherited lookups
 * need.
 */
package app.book;

import android.content.Context;

public class ShashinHardBook extends BookProduct {

	public static ShashinHardBook create(Context context) {
		ShashinHardBook book = new ShashinHardBook();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "shashinbook-h";
	}

}
