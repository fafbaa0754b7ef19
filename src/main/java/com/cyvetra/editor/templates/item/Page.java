/*
 * Maps a page element holding photo, text and layer children plus page attributes.
 * getPhotoFrameByIdx, getTextFrameByIdx and getLayerByType each scan one list for the first match.
 * clone builds new child lists from copies of each element. isPreviewDrawing and hideEdit carry no
 * annotation, so they are never written to XML, yet clone still copies them.
 */
package com.cyvetra.editor.templates.item;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;

@Element(name = "page")
public class Page {
    public static final String TYPE_BACKCOVER = "backcover";
    public static final String TYPE_BACKFLAP = "backflap";
    public static final String TYPE_COPYRIGHT = "copyright";
    public static final String TYPE_FRONTFLAP = "frontflap";
    /**
     * a-draw has no required=false, so it must be present when a page is read.
     */
    @Attribute(name = "a-draw")
    public boolean draw = true;
    @Attribute(name = "id", required = false)
    public String id = "";
    @Attribute(name = "background", required = false)
    public String backgroundColor = "";
    @Attribute(name = "a-edit_idx", required = false)
    public int editIdx = -2;
    /**
     * There is no initializer, so this is null when a-layers is absent. getLayerByType needs it
     * non-null; clone keeps it null.
     */
    @ElementList(entry = "a-layer", inline = true, required = false, type = Layer.class)
    @Path("a-layers")
    public List<Layer> layers;
    @Attribute(name = "a-layout_name", required = false)
    public String layoutName = "general";
    @Attribute(name = "layout_id", empty = "", required = false)
    public String layoutId = "";
    @ElementList(entry = "photo", inline = true, required = false, type = PhotoFrame.class)
    public List<PhotoFrame> photos = new ArrayList();
    @ElementList(entry = "text", inline = true, required = false, type = TextFrame.class)
    public List<TextFrame> texts = new ArrayList();
    /**
     * Required on read; the default "page" matters only for pages built in code, such as the fresh
     * one clone fills in.
     */
    @Attribute(name = "type")
    public String type = "page";
    @Attribute(name = "a-width", required = false)
    public float width = 0.0f;
    @Attribute(name = "a-height", required = false)
    public float height = 0.0f;
    @Attribute(name = "template_id", empty = "", required = false)
    private String templateId = "";
    @Attribute(name = "a-applyStyle", required = false)
    public boolean applyStyle = true;
    public boolean isPreviewDrawing = false;
    public boolean hideEdit = false; // 渲染隐藏一些编辑控件的标识
    @Attribute(name = "idx", required = false)
    public int idx = 0;  // 页面标识

    /**
     * Returns the first layer whose type equals the argument, or null when none does. Later
     * duplicates are never reached, and a null argument finds nothing because equals(null) is
     * false.
     */
    public Layer getLayerByType(String type) {
        for (int i = 0; i < this.layers.size(); i++) {
            if (this.layers.get(i).type.equals(type)) {
                return this.layers.get(i);
            }
        }
        return null;
    }

    /**
     * Linear scan for the first frame with a matching idx, or null; e.g. two frames both with idx
     * 0 make getPhotoFrameByIdx(0) return the earlier one.
     */
    public PhotoFrame getPhotoFrameByIdx(int idx) {
        for (PhotoFrame photoFrame : this.photos) {
            if (photoFrame.idx == idx) {
                return photoFrame;
            }
        }
        return null;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    /**
     * Same first-match scan as getPhotoFrameByIdx, over the text frames.
     */
    public TextFrame getTextFrameByIdx(int idx) {
        for (TextFrame textFrame : this.texts) {
            if (textFrame.idx == idx) {
                return textFrame;
            }
        }
        return null;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Starts from a fresh Page and copies every field, including the unserialized preview and edit
     * flags.
     */
    @Override
    public Page clone() {
        Page page = new Page();
        page.editIdx = this.editIdx;
        page.type = this.type;
        page.layoutId = this.layoutId;
        page.templateId = this.templateId;
        page.idx = this.idx;
        page.layoutName = this.layoutName;
        page.draw = this.draw;
        page.applyStyle = this.applyStyle;
        page.id = this.id;
        page.backgroundColor = this.backgroundColor;
        page.width = this.width;
        page.height = this.height;
        page.isPreviewDrawing = this.isPreviewDrawing;
        page.hideEdit = this.hideEdit;

        // Each frame is duplicated with PhotoFrame.clone, so moving a frame on the copy leaves the
        // source's frames in place.
        List<PhotoFrame> clonePhotoFrames = new ArrayList();
        for (int i = 0; i < this.photos.size(); i++) {
            PhotoFrame photoFrame = this.photos.get(i);
            clonePhotoFrames.add(photoFrame.clone(photoFrame));
        }
        page.photos = clonePhotoFrames;

        // Text frames are copied through new TextFrame(textFrame) rather than a clone method.
        List<TextFrame> cloneTextFrames = new ArrayList();
        for (int i = 0; i < this.texts.size(); i++) {
            TextFrame textFrame = this.texts.get(i);
            cloneTextFrames.add(new TextFrame(textFrame));
        }
        page.texts = cloneTextFrames;

        // The null test sits in the loop condition, so a page without layers skips the loop.
        List<Layer> cloneLayers = new ArrayList();
        for (int i = 0; this.layers != null && i < this.layers.size(); i++) {
            Layer layer = this.layers.get(i);
            cloneLayers.add(layer.clone(layer));
        }
        page.layers = this.layers == null ? null : cloneLayers;

        return page;
    }
}
