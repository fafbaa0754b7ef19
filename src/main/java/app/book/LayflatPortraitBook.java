/*
 * Book product keyed "layflat-portraitbook-lh"; create stores the context that the inherited page
 * and price queries read.
 */
package app.book;

import android.content.Context;

public class LayflatPortraitBook extends BookProduct {
	public static LayflatPortraitBook create(Context context) {
		LayflatPortraitBook book = new LayflatPortraitBook();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "layflat-portraitbook-lh";
	}

}
