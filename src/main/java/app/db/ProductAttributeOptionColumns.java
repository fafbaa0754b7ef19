/*
 * Lists product_attribute_option's columns, including image and is_default that upgrades add.
 */
package app.db;

public class ProductAttributeOptionColumns
{
    public static final String[] columns =
    {
        "_id",
        "product_attribute_id",
        "name",
        "title",
        "image",
        "is_default",
    };
}
