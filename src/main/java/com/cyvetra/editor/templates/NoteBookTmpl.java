/*
 * Simple XML mapping of a "project" root containing only inline "face" elements, each instantiated
 * as Face.
 */
package com.cyvetra.editor.templates;

import com.cyvetra.editor.templates.item.Face;
import com.cyvetra.editor.templates.item.FaceImpl;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="project")
public class NoteBookTmpl extends Template {

    @Override
    public List<FaceImpl> getFaces() {
        return faces;
    }

    @ElementList(inline=true, entry="face", type=Face.class)
    public List<FaceImpl> faces = new ArrayList<>();
}
