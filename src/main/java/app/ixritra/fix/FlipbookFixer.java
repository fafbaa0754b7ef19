/*
 * Trims the text frames on the first page of the last face for the two flipbook products and
 * returns the project as XML. fixFlipbook chooses the helper by product. Each helper keeps a
 * single frame and leaves the page unchanged when no frame qualifies.
 */
package app.ixritra.fix;

import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import app.card.ProjectEditor;

public class FlipbookFixer {
    /**
     * Keeps the first frame whose idx is 2. The face list must be non-empty and the last face must
     * have a page.
     */
    private static String keepIndexTwoText(ProjectEditor project) {
        Page page = project.getFaceList().get(project.getFaceList().size() - 1).pages.get(0);
        TextFrame keep = null;
        int i = 0;
        while (true) {
            if (i >= page.texts.size()) {
                break;
            }
            TextFrame tf = page.texts.get(i);
            if ( tf.idx == 2 ) {
                keep = tf;
                break;
            }
            i++;
        }

        if ( keep != null ) {
            page.texts.clear();
            page.texts.add( keep );
        }
        return project.toXmlString();
    }

    /**
     * Keeps the last frame whose name, ignoring case, is none of the three placeholders. For
     * example, [title, caption, author, note] keeps only note.
     */
    private static String keepCustomText(ProjectEditor project) {
        Page page = project.getFaceList().get(project.getFaceList().size() - 1).pages.get(0);
        TextFrame keep = null;
        for (int i = 0; i < page.texts.size(); i++) {
            TextFrame tf = page.texts.get(i);
            if ( !tf.name.equalsIgnoreCase( "__PROJECT_TITLE__" ) && !tf.name.equalsIgnoreCase( "__PROJECT_AUTHOR__" ) && !tf.name.equalsIgnoreCase( "__PROJECT_SUBTITLE__" ) ) {
                keep = tf;
            }
        }

        if ( keep != null ) {
            page.texts.clear();
            page.texts.add( keep );
        }

        return project.toXmlString();
    }

    public static String fixFlipbook(ProjectEditor project) {
        if ( project.getProduct().equalsIgnoreCase( "flipbook" ) ) {
            return keepIndexTwoText( project );
        } else if ( project.getProduct().equalsIgnoreCase( "flipbook-square" ) ) {
            return keepCustomText( project );
        }

        // Any other product is serialized without changes.
        return project.toXmlString();
    }
}
