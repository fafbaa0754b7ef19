/*
 * Book product tied to the "bunko" key; create sets the context the inherited lookups need.
 */
package app.book;

import android.content.Context;

public class BunkoBook extends BookProduct {

	public static BunkoBook create(Context context) {
		BunkoBook book = new BunkoBook();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "bunko";
	}
}
