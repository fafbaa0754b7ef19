/*
 * Maps an a-layout element; Simple builds it through the annotated constructor from the required
 * id and name attributes, so the "general" initializer is replaced by the given name.
 */
package com.cyvetra.editor.templates.item;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "a-layout")
public class Layout {
    @Attribute(name = "a-default", required = false)
    public String def;
    @Attribute(name = "id")
    public String id;
    @Attribute(name = "name")
    public String name = "general";
    @Attribute(name = "theme", required = false)
    public String theme = "";

    public Layout(@Attribute(name = "id") String id, @Attribute(name = "name") String name) {
        this.id = id;
        this.name = name;
    }
}
