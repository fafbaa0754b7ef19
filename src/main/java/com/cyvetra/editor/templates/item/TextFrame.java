package com.cyvetra.editor.templates.item;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

import app.task.Task2;

/**
 * One text box of a page. value is the CDATA body; the attribute names follow the layout JSON
 * keys of Page2.TextFrame2. The running text check is not serialized.
 */
@Element(name = "text")
public class TextFrame {
    @Text(data = true, empty = "", required = false)
    public String value = "";
    @Attribute(name = "idx")
    public int idx = 0;
    @Attribute(name = "name", required = false)
    public String name = "";
    @Attribute(name = "value_textData", required = false)
    public String value_textData = "";
    @Attribute(name = "fontFamily", required = false)
    public String fontFamily = "";
    @Attribute(name = "fontColor", required = false)
    private String fontColor = "";
    @Attribute(name = "fontSize", required = false)
    public String fontSize = "0";
    @Attribute(name = "textAlign", required = false)
    public String textAlign = "";
    @Attribute(name = "sync", required = false)
    public String sync = "";
    @Attribute(name = "resource", required = false)
    public String resource = "";
    @Attribute(name = "textName", required = false)
    public String textName = "";
    @Attribute(name = "hash", required = false)
    public String hash = "";
    @Attribute(name = "editable", required = false)
    public boolean edit = true;
    @Attribute(name = "propertysLock", required = false)
    public boolean propertysLock = false;
    @Attribute(name = "width", required = false)
    public float width = -1.0f;
    @Attribute(name = "height", required = false)
    public float height = -1.0f;

    private Task2<?> checkTextTask;

    public TextFrame() {
    }

    /**
     * Copies every serialized field; the running text check stays with the source.
     */
    public TextFrame(TextFrame source) {
        this.value = source.value;
        this.idx = source.idx;
        this.name = source.name;
        this.value_textData = source.value_textData;
        this.fontFamily = source.fontFamily;
        this.fontColor = source.fontColor;
        this.fontSize = source.fontSize;
        this.textAlign = source.textAlign;
        this.sync = source.sync;
        this.resource = source.resource;
        this.textName = source.textName;
        this.hash = source.hash;
        this.edit = source.edit;
        this.propertysLock = source.propertysLock;
        this.width = source.width;
        this.height = source.height;
    }

    /**
     * "#RRGGBB", or "" when the layout's colour applies.
     */
    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Starts the check and keeps it until clearCheckTextTask, so isCheckText is true meanwhile.
     */
    public void checkText(Task2<?> task) {
        this.checkTextTask = task;
        task.start();
    }

    public boolean isCheckText() {
        return checkTextTask != null;
    }

    public void clearCheckTextTask() {
        this.checkTextTask = null;
    }
}
