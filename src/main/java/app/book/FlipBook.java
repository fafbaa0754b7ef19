/*
 * Book product for the "flipbook" key; create sets the context used by the inherited lookups.
 */
package app.book;

import android.content.Context;

public class FlipBook extends BookProduct {
	public static FlipBook create(Context context) {
		FlipBook book = new FlipBook();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "flipbook";
	}

}
