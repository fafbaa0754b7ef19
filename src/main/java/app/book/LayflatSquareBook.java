/*
 * Book product keyed "layflat-squarebook-l"; create stores the context that the inherited page and
 * price queries read.
 */
package app.book;

import android.content.Context;

public class LayflatSquareBook extends BookProduct {
	public static LayflatSquareBook create(Context context) {
		LayflatSquareBook book = new LayflatSquareBook();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "layflat-squarebook-l";
	}
}
