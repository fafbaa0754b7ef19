/*
 * Maps an a-layer element with a type attribute, optional float attributes for binding, bleed,
 * offset and rect size that default to 0, and a CDATA text value. Page.getLayerByType matches on
 * type, and Page.clone copies each layer through clone.
 */
package com.cyvetra.editor.templates.item;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

@Element(name = "a-layer")
public class Layer {
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_EMPTY = "empty";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_LAYOUT = "layout";
    public static final String TYPE_LAYOUT_TEXTFRAME = "layout-textframe";
    public static final String TYPE_PAGENUMBER = "pagenumber";
    public static final String TYPE_PHOTOFRAME = "photoframe";
    public static final String TYPE_RESOURCES = "resources";
    public static final String TYPE_STICKER = "sticker";
    public static final String TYPE_STYLE = "style";
    public static final String TYPE_TEMPLATE_STICKER = "template_sticker";
    public static final String TYPE_TEXTFRAME = "textframe";
    public static final String TYPE_THUMBNAIL = "thumbnail";
    public static final String VAR_OFFSET = "$OFFSET";
    public static final String VAR_RECT = "$RECT";
    @Attribute(name = "a-binding-left", required = false)
    public float bindingLeft = 0.0f;
    /**
     * A separate attribute spelled a-binding_left with an underscore, read and written
     * independently of a-binding-left above.
     */
    @Attribute(name = "a-binding_left", required = false)
    public float bindingLeft_bak = 0.0f;
    @Attribute(name = "a-binding-top", required = false)
    public float bindingTop = 0.0f;
    @Attribute(name = "a-bleed_bottom", required = false)
    public float bleedBottom = 0.0f;
    @Attribute(name = "a-bleed_left", required = false)
    public float bleedLeft = 0.0f;
    @Attribute(name = "a-bleed_right", required = false)
    public float bleedRight = 0.0f;
    @Attribute(name = "a-bleed_top", required = false)
    public float bleedTop = 0.0f;
    @Attribute(name = "a-offset_x", required = false)
    public float offsetX = 0.0f;
    @Attribute(name = "a-offset_y", required = false)
    public float offsetY = 0.0f;
    @Attribute(name = "a-rect_height", required = false)
    public float rectHeight = 0.0f;
    @Attribute(name = "a-rect_width", required = false)
    public float rectWidth = 0.0f;
    /**
     * Defaults to "layout" when the attribute is absent, so Page.getLayerByType("layout") also
     * matches layers read without a type.
     */
    @Attribute(name = "type", required = false)
    public String type = "layout";
    @Text(data = true, required = false)
    public String value = "";

    /**
     * Builds the copy from the argument alone, ignoring this, so calls take the form
     * layer.clone(layer). All thirteen mapped fields are copied, and since they are floats and
     * strings the copy shares nothing mutable with the source.
     */
    public Layer clone(Layer layer) {
        Layer copy = new Layer();
        copy.type = layer.type;
        copy.bindingLeft = layer.bindingLeft;
        copy.bindingLeft_bak = layer.bindingLeft_bak;
        copy.bindingTop = layer.bindingTop;
        copy.bleedLeft = layer.bleedLeft;
        copy.bleedTop = layer.bleedTop;
        copy.bleedRight = layer.bleedRight;
        copy.bleedBottom = layer.bleedBottom;
        copy.offsetX = layer.offsetX;
        copy.offsetY = layer.offsetY;
        copy.rectWidth = layer.rectWidth;
        copy.rectHeight = layer.rectHeight;
        copy.value = layer.value;
        return copy;
    }
}
