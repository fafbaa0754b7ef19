/*
 * A face with an optional id attribute; clone is Object's shallow copy, so the copy shares the
 * pages list.
 */
package com.cyvetra.editor.templates.item;

import org.simpleframework.xml.Attribute;

public class Face extends FaceImpl implements Cloneable {
    @Attribute(name = "id", required = false)
    public String id = null;

    @Override
    public Face clone() throws CloneNotSupportedException {
        return (Face) super.clone();
    }
}
