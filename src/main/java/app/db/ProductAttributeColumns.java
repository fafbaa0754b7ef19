/*
 * Lists product_attribute's columns in the order createTables defines them.
 */
package app.db;

public class ProductAttributeColumns
{
    public static final String[] columns =
    {
        "_id",
        "product_id",
        "name",
        "title",
        "type",
        "format",
    };
}
