/*
 * Opens saved projects in the editor and prepares related caches. openOrResume checks the cart
 * table first: a project already in the cart gets a notice dialog instead of the editor. Otherwise
 * launchEditor sets EditorSdk's static values and stores the project id under ContinueProject in
 * the login preferences. It then picks the page layout for the product name and starts a
 * ProjectEditor. getMaxTitleLength maps product names to title limits, and loadProjectMediaCache
 * rebuilds the two ProductCaches sparse arrays from every stored project.
 */
package app.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.book.BunkoBook;
import app.book.BunkoLargeBook;
import app.book.ClassicClothboundPortraitBook;
import app.book.FlipBook;
import app.book.LayflatPortraitBook;
import app.book.LayflatSquareBook;
import app.book.ShashinBook;
import app.book.ShashinBookL;
import app.book.ShashinHardBook;
import app.book.ShashinPortraitBookL;
import app.book.SquareBook;
import app.book.SquareFlipBook;
import app.editor.helper.ProductCaches;
import app.card.ProjectEditor;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.util3.ProjectXmlParser;

import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.templates.item.PhotoFrame;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.Project;

import java.util.ArrayList;

public class ProjectOpener extends DialogUtils {

    /**
     * A fresh open: isResume is false and reaches the editor unchanged.
     */
    public static void open(TTCoreActivity activity, ProjectEditor projectEditor, Project project) {
        openOrResume(activity, projectEditor, project, false);
    }

    public static void openOrResume(TTCoreActivity activity, ProjectEditor projectEditor, Project project, boolean isResume) {
        if (DBAgent.CartDao.findByProject(activity, project.projectId) == null) {
            launchEditor(activity, projectEditor, project, isResume);
        } else {
            // Uses the dialog state inherited from DialogUtils; while a dialog is showing, the
            // call returns without opening anything.
            if (isDialogShowing()) return;

            // The project is already in the cart: tell the user instead of opening the editor
            dialog = TextDialogFragment.newInstance(
                    activity.getString(R.string.alert_title_continue_incart_title),
                    activity.getString(R.string.alert_message_continue_incart_message), "",
                    activity.getString(R.string.action_got_it), new ButtonListener() {
                        // Both buttons only dismiss. The left label is empty and the right one
                        // carries the got-it text.
                        @Override
                        public void onLeftClick(DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onRightClick(DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    });
            dialog.show(activity.getSupportFragmentManager(), "");
            // Not cancelable, so a back press or an outside tap does not close it; only a button
            // does.
            dialog.setCancelable(false);
            // The activity itself is the dismiss listener, so it is told when the notice closes.
            dialog.getDialog().setOnDismissListener(activity);
        }
    }

    private static void launchEditor(FragmentActivity activity, ProjectEditor projectEditor, Project project, boolean isResume) {
        // Both stay null when the product name matches no case below, and ProjectEditor then
        // receives null arrays.
        int pageNumbers[] = null;
        String pageLabels[] = null;

        Product product = DBAgent.ProductDao.findByName(activity, project.product);
        if (product != null) {
            // The product's workingDays goes into EditorSdk.workingDays as text. If the product row
            // is missing, whatever value was set before stays in place.
            EditorSdk.workingDays = String.valueOf(product.workingDays);
        }
        // Logged before the editor starts, with the product and project version taken from the
        // project.
        AnalyticsTracker.getInstance().logProjectEvent(activity, "project_edit", project);

        // EditorSdk.userId is set to the project id, and the same value is saved as
        // ContinueProject.
        EditorSdk.userId = project.projectId;
        SharedPreferences prefs = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ContinueProject", EditorSdk.userId);
        // commit writes synchronously, so the stored id is on disk before the editor starts.
        editor.commit();

        // A null product name throws NullPointerException at this switch. Names not listed, such
        // as notebook or diary, leave both arrays null. Each listed case calls its layout class's
        // create once for the numbers and once for the labels.
        switch (project.product) {
            case "classic-clothbound-portraitbook":
                pageNumbers = ClassicClothboundPortraitBook.create(activity).getPageNumbers();
                pageLabels = ClassicClothboundPortraitBook.create(activity).getPageLabels();
                break;
            case "shashinbook-h":
                pageNumbers = ShashinHardBook.create(activity).getPageNumbers();
                pageLabels = ShashinHardBook.create(activity).getPageLabels();
                break;
            case "shashinbook-l":
                pageNumbers = ShashinBookL.create(activity).getPageNumbers();
                pageLabels = ShashinBookL.create(activity).getPageLabels();
                break;
            case "layflat-portraitbook-lh":
                pageNumbers = LayflatPortraitBook.create(activity).getPageNumbers();
                pageLabels = LayflatPortraitBook.create(activity).getPageLabels();
                break;
            case "shashinbook-portrait-l":
                pageNumbers = ShashinPortraitBookL.create(activity).getPageNumbers();
                pageLabels = ShashinPortraitBookL.create(activity).getPageLabels();
                break;
            case "layflat-squarebook-l":
                pageNumbers = LayflatSquareBook.create(activity).getPageNumbers();
                pageLabels = LayflatSquareBook.create(activity).getPageLabels();
                break;
            case "flipbook-square":
                pageNumbers = SquareFlipBook.create(activity).getPageNumbers();
                pageLabels = SquareFlipBook.create(activity).getPageLabels();
                break;
            case "bunko":
                pageNumbers = BunkoBook.create(activity).getPageNumbers();
                pageLabels = BunkoBook.create(activity).getPageLabels();
                break;
            case "bunko-l":
                pageNumbers = BunkoLargeBook.create(activity).getPageNumbers();
                pageLabels = BunkoLargeBook.create(activity).getPageLabels();
                break;
            case "shashinbook":
                pageNumbers = ShashinBook.create(activity).getPageNumbers();
                pageLabels = ShashinBook.create(activity).getPageLabels();
                break;
            case "flipbook":
                pageNumbers = FlipBook.create(activity).getPageNumbers();
                pageLabels = FlipBook.create(activity).getPageLabels();
                break;
            case "squarebook":
                pageNumbers = SquareBook.create(activity).getPageNumbers();
                pageLabels = SquareBook.create(activity).getPageLabels();
                break;
        }

        // The cast needs a TTCoreActivity; openOrResume, the only caller, always passes one.
        new app.cart.ProjectEditor((TTCoreActivity) activity, project, pageNumbers, pageLabels, isResume).start();
    }


    /**
     * A null product throws NullPointerException. Unknown names fall back to 16, the same length as
     * "flipbook". Several products share a length, for example 10 for "flipbook-square", "bunko" and
     * "bunko-l".
     */
    public static int getMaxTitleLength(String product) {
        // Matching is exact and case-sensitive. For example, layflat-squarebook and shashinbook
        // share 12 with squarebook, while layflat-squarebook-l gets 17 and notebook-l gets 13.
        if (product.equals("squarebook") || product.equals("layflat-squarebook") || product.equals("shashinbook")) {
            return 12;
        } else if (product.equals("layflat-squarebook-l")) {
            return 17;
        } else if (product.equals("shashinbook-h") || product.equals("shashinbook-l") || product.equals("notebook") || product.equals("notebook-l") || product.equals("diary")) {
            return 13;
        } else if (product.equals("shashinbook-portrait-l")) {
            return 14;
        } else if (product.equals("layflat-portraitbook-lh")) {
            return 15;
        } else if (product.equals("classic-clothbound-portraitbook")) {
            return 11;
        } else if (product.equals("flipbook-square")) {
            return 10;
        } else if (product.equals("flipbook")) {
            return 16;
        } else if (product.equals("bunko")) {
            return 10;
        } else if (product.equals("bunko-l")) {
            return 10;
        } else {
            return 16;
        }
    }


    public static void loadProjectMediaCache(Context context) {
        // Both caches are replaced with new arrays, so entries from earlier calls are dropped.
        ProductCaches.stringCache = new SparseArray();
        ProductCaches.stringListCache = new SparseArray();
        // mediaCacheIndex runs across all projects, so frame keys form one continuous sequence,
        // while stringCache keys are project positions.
        ArrayList<Project> projects = DBAgent.ProjectDao.listProjects(context); int mediaCacheIndex = 0;

        for (Project project : projects) {
            // The position comes from indexOf, which finds the first element equal to this
            // project.
            int itemIndex = projects.indexOf(project);
            ArrayList photoFrames = ProjectXmlParser.loadPhotoFrames(context, project.product, project.projectData);

            // zero-pad the index to three digits
            String suffix = String.valueOf(itemIndex);

            // Example: index 7 becomes 007 and 42 becomes 042; from 100 on, the number is used as
            // is.
            if (suffix.length() == 1) suffix = "00" + suffix;
            else { if (suffix.length() == 2) suffix = "0" + suffix;
            }

            // The label joins a fixed folder prefix, the project title and the padded index; a
            // null title appears as the text null.
            ProductCaches.stringCache.put(itemIndex, "我的作品/" + project.title + suffix);

            for (Object obj : photoFrames) {
                PhotoFrame photoFrame = (PhotoFrame) obj;
                // Each frame entry is a three-item list: the media id as text, the absolute photo
                // path, then the project's label. Example: a project at index 2 with two frames,
                // after 5 earlier frames, fills keys 5 and 6, both with labels ending in 002.
                ArrayList array = new ArrayList();
                array.add(String.valueOf(photoFrame.mediaId));
                array.add(photoFrame.getAbsolutePhotoPath(context));
                array.add("我的作品/" + project.title + suffix);
                ProductCaches.stringListCache.put(mediaCacheIndex, array);
                ++mediaCacheIndex;
            }
        }

    }
}
