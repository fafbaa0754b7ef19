/*
 * Lists product_price's columns in the order createTables defines them.
 */
package app.db;

public class ProductPriceColumns 
{
	public static final String[] columns = 
		{
			"_id",
			"product",
			"quantity",
			"price",
			"pages",
			"params"
		};
}
