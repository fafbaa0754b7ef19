/*
 * Lists product_introduction's columns except _id, in table order.
 */
package app.db;

public class ProductIntroductionColumns
{
    public static final String[] columns =
    {
        "product_id",
        "text",
        "image"
    };
}
