/*
 * Book product for the "bunko-l" key; create fills in the context that the base class queries use.
 */
package app.book;

import android.content.Context;

public class BunkoLargeBook extends BookProduct {
	public static BunkoLargeBook create(Context context) {
		BunkoLargeBook book = new BunkoLargeBook();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "bunko-l";
	}

}
