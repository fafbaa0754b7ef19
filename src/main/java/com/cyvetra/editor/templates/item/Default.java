/*
 * Maps an a-default element: a required idx attribute, an optional type attribute and an optional
 * CDATA value child.
 */
package com.cyvetra.editor.templates.item;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "a-default")
public class Default {
    @Element(name = "value", data = true, required = false)
    public String value = "";
    @Attribute(name = "idx")
    private int idx = 0;
    @Attribute(name = "type", required = false)
    private String type;
}
