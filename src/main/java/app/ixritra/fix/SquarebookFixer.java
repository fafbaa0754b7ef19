package app.ixritra.fix;

import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import app.card.ProjectEditor;

public class SquarebookFixer {

    public static String fixSquarebook(ProjectEditor project) {
        TextFrame postnote = new TextFrame();

        // Only the last flypage index is kept, and it is removed after the loop so the scan's
        // indexes stay valid.
        int flypageId = -1;
        for (int i = 0; i < project.getFaceList().size(); i++) {
            FaceImpl face = project.getFaceList().get(i);
            if (face.type.equalsIgnoreCase("flypage")) {
                flypageId = i;
            }

            // The face type is matched exactly here, while the flypage test ignores case.
            if (face.type.equals("copyright")) {
                for (Page p : face.pages) {
                    if (p.type.equals("copyright")) {
                        postnote = null;
                        for (TextFrame tf : p.texts) {
                            if (tf.name.equals("postnote")) {
                                postnote = tf;
                                break;
                            }
                        }
                        if (postnote != null) {
                            p.texts.clear();
                            p.texts.add(postnote);
                        }
                    }
                }
            }
        }

        if (flypageId != -1) {
            project.getFaceList().remove(flypageId);
        }

        project.dumpProject();
        return project.toXmlString();
    }
}
