/*
 * Holds the fields common to every face element: the copies, idx and type attributes and the
 * inline page children read as Page.
 */
package com.cyvetra.editor.templates.item;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "face")
public abstract class FaceImpl {
    public static final String TYPE_CLOTH = "cloth";
    public static final String TYPE_COPYRIGHT = "copyright";
    public static final String TYPE_COVER = "cover";
    public static final String TYPE_FLYPAGE = "flypage";

    @Attribute(name = "copies")
    private String copies = "1";
    @Attribute(name = "idx")
    public int idx = 0;
    /**
     * No required=false here, so Simple treats the inline page entries as required when reading.
     */
    @ElementList(entry = "page", inline = true, type = Page.class)
    public List<Page> pages = new ArrayList();
    @Attribute(name = "type")
    public String type = "page";

    public String getCopies() {
        return this.copies;
    }

    /**
     * Clamps negatives to zero before converting, e.g. setCopies(-3) stores "0" and setCopies(2)
     * stores "2".
     */
    public void setCopies(int copies) {
        if (copies < 0) {
            copies = 0;
        }
        this.copies = String.valueOf(copies);
    }
}
