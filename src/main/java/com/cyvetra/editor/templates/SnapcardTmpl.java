/*
 * Simple XML mapping of a "project" root whose inline "face" entries are instantiated as
 * FaceAddId. getFaces returns this list itself.
 */
package com.cyvetra.editor.templates;

import com.cyvetra.editor.templates.item.FaceAddId;
import com.cyvetra.editor.templates.item.FaceImpl;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="project")
public class SnapcardTmpl extends Template {

    @Override
    public List<FaceImpl> getFaces() {
        return faces;
    }

    @ElementList(inline=true, entry="face", type=FaceAddId.class)
    public List<FaceImpl> faces = new ArrayList<>();
}
