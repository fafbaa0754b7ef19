/*
 * A face with an optional id attribute defaulting to "245" and an a-upload-remove flag that is
 * false unless read otherwise.
 */
package com.cyvetra.editor.templates.item;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "face")
public class FaceAddId extends FaceImpl {
    @Attribute(name = "a-upload-remove", required = false)
    public boolean remove = false;
    @Attribute(name = "id", required = false)
    public String id = "245";
}
