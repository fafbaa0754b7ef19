/*
 * Simple XML mapping of a "project" root with inline "face" elements created as Face, a calendar
 * attribute and a start month.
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
public class DeskCalendarTmpl extends Template {

    @Override
    public List<FaceImpl> getFaces() {
        return faces;
    }

    @ElementList(inline=true, entry="face", type=Face.class)
    public List<FaceImpl> faces = new ArrayList<>();

    /**
     * The attribute is optional; when it is absent the field keeps "TW".
     */
    @Attribute(name="calendar", required=false)
    public String calendar = "TW";
    public static final String START_MONTH = "start-month";
    /**
     * The attribute is required, so parsing fails if start-month is missing.
     */
    @Attribute(name = START_MONTH)
    public String startMonth;
}
