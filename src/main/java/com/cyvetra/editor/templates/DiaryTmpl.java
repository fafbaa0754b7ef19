/*
 * Simple XML mapping of a "project" root whose inline "face" elements are created as FaceAddId,
 * with calendar and start-month attributes.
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
public class DiaryTmpl extends Template {

    @Override
    public List<FaceImpl> getFaces() {
        return faces;
    }

    @ElementList(inline=true, entry="face", type=FaceAddId.class)
    public List<FaceImpl> faces = new ArrayList<>();

    /**
     * The attribute is required, so "TW" only remains on instances created without parsing.
     */
    @Attribute(name="calendar")
    public String calendar = "TW";

    public static final String START_MONTH = "start-month";
    /**
     * start-month is required too; a document without it does not deserialize.
     */
    @Attribute(name = START_MONTH)
    public String startMonth;
}
