/*
 * Lists the product table's column names, including those that later upgrade steps add.
 */
package app.db;

public class ProductColumns 
{
	/**
	 * The order differs from createTables: hint comes last here but follows working_days in the
	 * created table, so an index into this array is not that table's column position.
	 */
	public static final String[] columns = 
		{
			"_id",
			"name",
			"abstract",
			"type",
			"appertain",
			"title",
			"description",
			"more_info",
            "discount_tip",
            "icon",
            "icon_list",
            "url",
            "size",
            "page_count",
			"currency",
            "price",
            "additional_price",
			"tag_onsale",
			"tag_new",
			"estimated_ship_date",
			"working_days",
            "scale",
            "dpi",
            "scale_ratio_warn_max",
            "scale_ratio_max",
            "applicable",
            "group_type",
            "group_title",
            "theme_exclusive",
            "enable_m_idx",
            "recommend_accessory",
            "hard_recommend_accessory",
            "discontinue_remind",
            "hint"
		};
}
