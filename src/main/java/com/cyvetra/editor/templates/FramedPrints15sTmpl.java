/*
 * Simple XML mapping of a "project" root with inline "face" elements created as Face and an
 * optional frame attribute.
 */
package com.cyvetra.editor.templates;

import com.cyvetra.editor.templates.item.Face;
import com.cyvetra.editor.templates.item.FaceImpl;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="project")
public class FramedPrints15sTmpl extends Template {

    @Override
    public List<FaceImpl> getFaces() {
        return faces;
    }

    @ElementList(inline=true, entry="face", type=Face.class)
    public List<FaceImpl> faces = new ArrayList<>();

    public static final String FRAME = "frame";
    /**
     * Because required is false, an absent frame attribute leaves this field null.
     */
    @Attribute(name = FRAME, required = false)
    public String frame;
}
