/*
 * Lists project_page's columns in the order createTables defines them.
 */
package app.db;

public class ProjectPageColumns 
{
	public final static String[] columns = {
			"_id",
			"project_id",
			"page_idx",
			"file"
	};
}
