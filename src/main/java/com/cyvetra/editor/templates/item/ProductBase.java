/*
 * Maps an a-product-base element to an optional type attribute, TYPE_SIZE being one value, and
 * CDATA text.
 */
package com.cyvetra.editor.templates.item;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

@Element(name = "a-product-base")
public class ProductBase {
    public static final String TYPE_SIZE = "size";
    @Attribute(name = "type", required = false)
    public String type;
    @Text(data = true, required = false)
    public String value = "";
}
