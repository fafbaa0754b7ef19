/*
 * Reads a book product's page options from the local product database and turns them into page
 * counts or price labels. Subclasses supply only the product key, and their create methods set the
 * context field. Both public methods look up the "pages" param, which holds a comma-separated
 * list, and parse each entry. getPageLabels also loads the product's price rows and matches each
 * page count at quantity 1 through findPagePrice.
 */
package app.book;

import android.content.Context;

import app.model.CartItem;
import app.editor.page.DeviceUtils;
import hd.tintint.l.android.R;
import hd.tintint.l.android.database.DBAgent;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BookProduct {
	protected Context context;

	protected abstract String getProductKey();

	/**
	 * Example: pages "24,32,40" gives {24, 32, 40}. A missing pages entry or a non-numeric item is
	 * caught as an Exception and yields an empty array.
	 */
	public int[] getPageNumbers() {
		HashMap<String, String> productParams = DBAgent.ProductDao.findParams(context, getProductKey());
		int[] arrPages = null;
		try {
			final String[] pagesStr = productParams.get("pages").split(",");
			final int count = pagesStr.length;
			arrPages = new int[count];
			for (int index = 0; index < count; index++) {
				arrPages[index] = Integer.parseInt(pagesStr[index]);
			}
			return arrPages;
		} catch (Exception e) {
			return new int[0];
		} catch (Throwable t) {
			return arrPages;
		}
	}

	public String[] getPageLabels() {
		HashMap<String, String> productParams = DBAgent.ProductDao.findParams(context, getProductKey());
		ArrayList<CartItem> arrPrice = DBAgent.ProductPriceDao.listProductPrices(context, getProductKey());
		String[] arrPages = null;
		try {
			final String[] pagesStr = productParams.get("pages").split(",");
			final int count = pagesStr.length;
			arrPages = new String[count];

			for (int index = 0; index < count; index++) {
				int pageCount = Integer.parseInt(pagesStr[index]);
				float pagePrice = findPagePrice(arrPrice, pageCount, 1);

				// findPagePrice returns -99 when no row matches, so any negative price shows the
				// "- -" placeholder instead of a formatted price.
				if (pagePrice >= 0) {
					arrPages[index] = String.format(context.getString(R.string.format_page_price), pageCount,
							DeviceUtils.formatPrice(pagePrice));
				} else {
					arrPages[index] = String.format(context.getString(R.string.format_page_price), pageCount, "- -");
				}
			}
			return arrPages;
		} catch (Exception e) {
			return new String[0];
		} catch (Throwable t) {
			return arrPages;
		}
	}

	private float findPagePrice(ArrayList<CartItem> arrPrice, int pageCount, int quantity) {
		for (CartItem productPrice : arrPrice) {
			if (productPrice.pageCount == pageCount && productPrice.quantity == quantity) {
				return productPrice.price;
			}
		}
		return -99;
	}
}
