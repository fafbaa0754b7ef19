/*
 * Lists the cart table's columns in the order createTables defines them.
 */
package app.db;

public class CartColumns
{
	public final static String[] columns = {
			"_id",
            "product_type",
			"product_name",
			"project_id",
			"quantity",
			"order_option",
            "package_option"
	};
}
