/*
 * Simple XML mapping of a "project" root with inline "face" elements created as FaceAddId and two
 * required string attributes.
 */
package com.cyvetra.editor.templates;

import com.cyvetra.editor.templates.item.FaceAddId;
import com.cyvetra.editor.templates.item.FaceImpl;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="project")
public class PhotoPrintsTmpl extends Template {

    @Override
    public List<FaceImpl> getFaces() {
        return faces;
    }

    @ElementList(inline=true, entry="face", type=FaceAddId.class)
    public List<FaceImpl> faces = new ArrayList<>();

    @Attribute(name = "a-type")
    public String aType;

    /**
     * Both this attribute and a-type lack required=false, so either one missing stops
     * deserialization.
     */
    @Attribute(name = "m-require-copies")
    public String mrequirecopies;

    /**
     * The field has no Simple XML annotation, so parsing never sets it and it stays "1000".
     */
    public String maxcopies = "1000";
}
