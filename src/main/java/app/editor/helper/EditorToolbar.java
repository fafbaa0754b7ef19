/*
 * Checks a project's total copy count against a limit and builds the editor's bottom toolbar
 * entries. fitsCopyLimit parses and sums the copies value of every face. buildToolbarItems returns
 * photo, template and text items in that order, with titles from string resources, and uses the
 * current page's layouts to decide whether the template item offers options.
 */
package app.editor.helper;

import android.content.Context;

import app.card.ProjectEditor;
import app.auth.StringResources;

import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Page;

import java.util.ArrayList;

public class EditorToolbar {

    // Returns 1 while the summed copies plus the new ones stay within 8, else 0.
    public static int fitsCopyLimit(ProjectEditor projectEditor, int copies){
        // Each face stores its copies as a string, so each value is parsed, and a non-numeric
        // value throws NumberFormatException. Example: faces with 3 and 4 copies plus 2 new gives
        // 9, which is over 8, so the result is 0.
        int totalCopies = 0;
        for(FaceImpl faceImpl: projectEditor.getFaceList()){
            totalCopies += Integer.parseInt(faceImpl.getCopies());
        }
        return totalCopies + copies > 8 ? 0 : 1;
    }

    public static ArrayList<TTEditorMainActivityV2.ToolbarItem> buildToolbarItems(Context context, ProjectEditor projectEditor, Page currentPage){
        // The order of the adds below is the order callers receive: photo, template, text.
        ArrayList<TTEditorMainActivityV2.ToolbarItem> toolbarItems = new ArrayList<>();

        TTEditorMainActivityV2.ToolbarItem photoItem = new TTEditorMainActivityV2.ToolbarItem();
        photoItem.type = "photo";
        photoItem.title = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_photo);
        toolbarItems.add(photoItem);

        TTEditorMainActivityV2.ToolbarItem layoutItem = new TTEditorMainActivityV2.ToolbarItem();
        layoutItem.type = "template";
        layoutItem.title = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_layout);
        // The layout item only gets options when the page has at least one layout.
        if (projectEditor.getLayoutsForPage(currentPage).size() > 0) {
            layoutItem.hasOptions = true;
        }
        toolbarItems.add(layoutItem);

        TTEditorMainActivityV2.ToolbarItem textItem = new TTEditorMainActivityV2.ToolbarItem();
        textItem.type = "text";
        textItem.title = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_text);
        toolbarItems.add(textItem);

        return toolbarItems;
    }
}
