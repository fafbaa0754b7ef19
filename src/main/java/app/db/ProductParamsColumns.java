/*
 * Lists product_params's columns except _id, in table order.
 */
package app.db;

public class ProductParamsColumns
{
	public static final String[] columns = 
		{
			"product_id",
			"name",
			"p_key",
			"p_value"    
		};
}
