/*
 * Maps a project XML document, rooted at a project element, onto fields through Simple XML
 * annotations. Concrete templates extend this class to supply getFaces from TemplateImpl. Nine var
 * elements under vars each carry a name attribute holding one TAG_ constant and a CDATA value
 * child, and three of them also carry a need flag. The root element carries optional theme,
 * appearance and style attributes plus a-selected-photos and a-layouts wrapper lists. Metadata is
 * filled either in one step with init or field by field through the setters.
 */
package com.cyvetra.editor.templates;

import com.cyvetra.editor.templates.item.Layout;
import com.cyvetra.editor.templates.item.ProductBase;
import com.cyvetra.editor.templates.item.SelectedPhoto;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "project")
public abstract class Template implements TemplateImpl {
    public static final String TAG_APP_VERSION = "a$__APP_VERSION__";
    public static final String TAG_AUTHOR = "$__PROJECT_AUTHOR__";
    public static final String TAG_CREATE_AT = "a$__CREATE_AT__";
    public static final String TAG_EDIT_VERSION = "a$__EDIT_VERSION__";
    public static final String TAG_PERMALINK = "a$__PERMALINK__";
    public static final String TAG_PID = "a$__PID__";
    public static final String TAG_PRODUCT = "a$__PRODUCT__";
    public static final String TAG_SUBTITLE = "$__PROJECT_SUBTITLE__";
    public static final String TAG_TITLE = "$__PROJECT_TITLE__";
    public static final String VAR_PROJECT_ATTR = "PROJECT_ATTR";
    public static final String HORIZONTAL = "horizontal";
    public static final String NONE = "$none";
    public static final String SQUARE = "square";
    public static final String VERTICAL = "vertical";
    @Element(name = "value", data = true, required = false)
    @Path("vars/var[1]")
    public String pid = "";
    /**
     * Each attr field defaults to its TAG_ constant and is written as the var's name attribute; it
     * is required, so a var without a name fails to load.
     */
    @Attribute(name = "name")
    @Path("vars/var[1]")
    public String attrPid = TAG_PID;
    /**
     * Unlike pid, this value has no required=false, so a document whose second var lacks a value
     * element fails to deserialize; the same holds for title in var[4].
     */
    @Element(name = "value", data = true)
    @Path("vars/var[2]")
    public String product = "";
    @Attribute(name = "name")
    @Path("vars/var[2]")
    public String attrProduct = TAG_PRODUCT;
    @Element(name = "value", data = true, required = false)
    @Path("vars/var[3]")
    public String createAt = "";
    @Attribute(name = "name")
    @Path("vars/var[3]")
    public String attrCreateAt = TAG_CREATE_AT;
    @Element(name = "value", data = true)
    @Path("vars/var[4]")
    public String title = "MyProject";
    @Attribute(name = "name")
    @Path("vars/var[4]")
    public String attrTitle = TAG_TITLE;
    /**
     * The need attributes are required booleans; they default to true for the title and to false
     * for subtitle and author.
     */
    @Attribute(name = "need")
    @Path("vars/var[4]")
    public boolean needTitle = true;
    @Element(name = "value", data = true, required = false)
    @Path("vars/var[5]")
    public String subTitle = "";
    @Attribute(name = "name")
    @Path("vars/var[5]")
    public String attrSubTitle = TAG_SUBTITLE;
    @Attribute(name = "need")
    @Path("vars/var[5]")
    public boolean needSubTitle = false;
    @Element(name = "value", data = true, required = false)
    @Path("vars/var[6]")
    public String author = "";
    @Attribute(name = "name")
    @Path("vars/var[6]")
    public String attrAuthor = TAG_AUTHOR;
    @Attribute(name = "need")
    @Path("vars/var[6]")
    public boolean needAuthor = false;
    @Element(name = "value", data = true, required = false)
    @Path("vars/var[7]")
    public String permalink = "";
    @Attribute(name = "name")
    @Path("vars/var[7]")
    public String attrPermalink = TAG_PERMALINK;
    @Element(name = "value", data = true, required = false)
    @Path("vars/var[8]")
    public String appVersion = "";
    @Attribute(name = "name")
    @Path("vars/var[8]")
    public String attrAppVersion = TAG_APP_VERSION;
    /**
     * Held as an int but written as the CDATA text of the number; it starts at 1, and
     * addEditVersion is the class's only method that changes it.
     */
    @Element(name = "value", data = true, required = false)
    @Path("vars/var[9]")
    public int editVersion = 1;
    @Attribute(name = "name")
    @Path("vars/var[9]")
    public String attrEditVersion = TAG_EDIT_VERSION;
    /**
     * Theme, appearance_id and appearance_pagestyle sit on the project element itself, not inside
     * vars, and stay null when absent.
     */
    @Attribute(name = "theme", required = false)
    private String theme = null;
    @Attribute(name = "appearance_id", required = false)
    private String appearance = null;
    @Attribute(name = "appearance_pagestyle", required = false)
    private String appearancePageStyle = null;
    @Attribute(name = "style", required = false)
    public String style = null;
    /**
     * Entries are written inline as a-selected-photo children of one a-selected-photos wrapper;
     * the list starts empty, so it is non-null on a fresh instance.
     */
    @ElementList(entry = "a-selected-photo", inline = true, required = false, type = SelectedPhoto.class)
    @Path("a-selected-photos")
    public List<SelectedPhoto> selectedPhotos = new ArrayList();
    @Element(name = "a-product-base", required = false)
    public ProductBase productBase = null;
    @Attribute(name = "a-appearance-title", required = false)
    public String appearanceTitle = null;
    /**
     * With no initializer this stays null on a fresh instance and whenever the a-layouts wrapper
     * is absent.
     */
    @ElementList(entry = "a-layout", inline = true, required = false, type = Layout.class)
    @Path("a-layouts")
    private List<Layout> layouts;

    /**
     * Raises the counter by one, e.g. from the default 1 to 2, and the new number is what var[9]
     * carries.
     */
    public void addEditVersion() {
        this.editVersion++;
    }

    public String getAppearance() {
        return this.appearance;
    }

    public String getAppearancePageStyle() {
        return this.appearancePageStyle;
    }

    public String getAppearanceTitle() {
        return this.appearanceTitle;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getCreateAt() {
        return this.createAt;
    }

    /**
     * Returns the field itself, not a copy, so adding or removing layouts through the result
     * changes this template; the result is null when no layouts were loaded.
     */
    public List<Layout> getLayouts() {
        List<Layout> list = this.layouts;
        if (list == null) {
            return null;
        }
        return list;
    }

    public String getPermalink() {
        return this.permalink;
    }

    public String getPid() {
        return this.pid;
    }

    public String getProduct() {
        return this.product;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public String getTheme() {
        return this.theme;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Sets seven of the nine var values at once; appVersion and editVersion keep their current
     * values and change only through setCreateAppVersion and addEditVersion.
     */
    public void init(String pid, String product, String createAt, String title, String subTitle, String author, String permalink) {
        this.pid = pid;
        this.product = product;
        this.createAt = createAt;
        this.title = title;
        this.subTitle = subTitle;
        this.author = author;
        this.permalink = permalink;
    }

    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    public void setAppearancePageStyle(String appearancePageStyle) {
        this.appearancePageStyle = appearancePageStyle;
    }

    public void setAppearanceTitle(String appearanceTitle) {
        this.appearanceTitle = appearanceTitle;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreateAppVersion(String createAppVersion) {
        this.appVersion = createAppVersion;
    }

    /**
     * Writes the same createAt field that init sets, the var[3] value.
     */
    public void setCreateTime(String createTime) {
        this.createAt = createTime;
    }

    public void setPID(String pid) {
        this.pid = pid;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
