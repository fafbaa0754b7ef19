package app.sticker;

import java.util.ArrayList;

/**
 * The template ids offered for one page id.
 */
public class TemplateGroup {
    public String pageId;
    public ArrayList<String> templateIds = new ArrayList<String>();
}
