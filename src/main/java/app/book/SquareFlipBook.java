/*
 * Book product tied to the "flipbook-square" key; create sets the context the inherited lookups
 * need.
 */
package app.book;

import android.content.Context;

public class SquareFlipBook extends BookProduct {
	public static SquareFlipBook create(Context context) {
		SquareFlipBook book = new SquareFlipBook();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "flipbook-square";
	}

}
