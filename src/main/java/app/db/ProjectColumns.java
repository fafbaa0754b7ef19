/*
 * Lists the project table's columns in createTables order, including percent, update_time, state
 * and display_page_count that upgrades add.
 */
package app.db;

public class ProjectColumns 
{
	public final static String[] columns = {
			"_id",
			"project_id",
			"permalink",
			"product",
			"title",
			"subtitle",
			"author",
			"create_at",
			"app_ver",
			"device",
			"folder",
			"project_data",
            "percent",
            "update_time",
            "state",
            "display_page_count"
	};
}
