/*
 * Simple XML mapping of a "project" root. Its repeated "face" children are read inline as Face
 * objects, and it also reads an integer "girdle" attribute.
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
public class BunkoTmpl extends Template {

    @Override
    public List<FaceImpl> getFaces() {
        return faces;
    }

    @ElementList(inline=true, entry="face", type=Face.class)
    public List<FaceImpl> faces = new ArrayList<>();

    /**
     * The attribute has no required=false, so a document missing it fails to deserialize.
     */
    @Attribute(name="girdle")
    public int girdle;
}
