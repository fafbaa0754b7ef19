/*
 * Book product for the "squarebook" key; create sets the context used by the inherited lookups.
 */
package app.book;

import android.content.Context;

public class SquareBook extends BookProduct {
	public static SquareBook create(Context context) {
		SquareBook book = new SquareBook();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "squarebook";
	}

}
