/*
 * Requires templates to list their faces; Template implements it and leaves getFaces to its
 * subclasses.
 */
package com.cyvetra.editor.templates;

import com.cyvetra.editor.templates.item.FaceImpl;

import java.util.List;

public interface TemplateImpl {
    List<FaceImpl> getFaces();
}
