/*
 * Book product for the "shashinbook" key; create sets the context used by the inherited lookups.
 */
package app.book;

import android.content.Context;

public class ShashinBook extends BookProduct {
	public static ShashinBook create(Context context) {
		ShashinBook book = new ShashinBook();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "shashinbook";
	}
}
