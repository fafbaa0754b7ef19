/*
 * Book product keyed "classic-clothbound-portraitbook"; create stores the context so the inherited
 * page and price lookups can query the database.
 */
package app.book;

import android.content.Context;

public class ClassicClothboundPortraitBook extends BookProduct {
	public static ClassicClothboundPortraitBook create(Context context) {
		ClassicClothboundPortraitBook book = new ClassicClothboundPortraitBook();
		book.context = context;
		return book;
	}

	@Override
	protected String getProductKey() {
		return "classic-clothbound-portraitbook";
	}

}
