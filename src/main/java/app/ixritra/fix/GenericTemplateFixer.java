/*
 * Renames the title and subtitle placeholder frames on the page at edit index 0, removes the page
 * at edit index 4 from the first face for two notebook products, sets fixed theme and appearance
 * values, and returns the XML.
 */
package app.ixritra.fix;

import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import app.card.ProjectEditor;

public class GenericTemplateFixer {
    public static String fixGeneric(ProjectEditor project) {
        Page page = project.findPageByEditIdx( 0 );
        for (TextFrame tf : page.texts) {
            // The names must match exactly, including the leading $.
            if (tf.name.equals("$__PROJECT_TITLE__")) {
                tf.name = "project_title";
            } else if (tf.name.equals("$__PROJECT_SUBTITLE__")) {
                tf.name = "project_subtitle";
            }
        }

        if ( project.getProduct().equals( "2015notebook" ) || project.getProduct().equals( "2016notebook" ) ) {
            // If the page at edit index 4 is not in the first face's page list, List.remove leaves
            // that list unchanged.
            project.getFaceList().get(0).pages.remove(project.findPageByEditIdx(4));
        }

        project.setTheme("253");
        project.setAppearance("148");

        return project.toXmlString();
    }
}
