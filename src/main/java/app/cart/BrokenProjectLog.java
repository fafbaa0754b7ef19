package app.cart;

import hd.tintint.l.android.modal.Project;

/**
 * The error dump sent when a saved project cannot be opened.
 */
public class BrokenProjectLog {

    public static String title() {
        return "Broken project";
    }

    /**
     * The project id and product, then the load error's message.
     */
    public static String message(Project project, Exception error) {
        return "project_id: " + project.projectId + "\nproduct: " + project.product
                + "\nerror: " + (error == null ? "" : error.toString());
    }
}
