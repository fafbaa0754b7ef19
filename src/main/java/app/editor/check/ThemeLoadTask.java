/*
 * Prepares what a project's themes need before editing continues: the theme list, the layouts of
 * all their templates, and the images of both. execute reuses themes already held by the
 * ProjectEditor model, or fetches them for the model's product and stores them there first.
 * collectTemplates then queues the theme images, requests every template in one call, resizes the
 * parsed layouts by product, registers them in the model's layout map and queues their images.
 * downloadThemeItems downloads the queue and calls onCompleted once, or calls it straight away
 * when nothing is queued.
 */
package app.editor.check;

import android.app.Activity;
import android.util.SparseArray;

import app.card.ProjectEditor;
import app.editor.helper.ProductHelper;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.sticker.ImageItem;
import app.sticker.Page2;
import app.task.Task2;
import app.theme.task.ImageDownloadTask;
import app.util2.AppUtils;

import com.cyvetra.editor.modal.Theme;
import com.cyvetra.editor.modal.Theme_Template;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeLoadTask
        extends Task2<Activity> {

    private OnCompletedListener listener;
    private ProjectEditor model;
    private Activity activity;
    /**
     * Download queue, filled first with theme images and then with layout images; the third
     * ImageItem argument is "theme" or "template" according to the source.
     */
    private ArrayList<ImageItem> themeItems = new ArrayList<>();



    public ThemeLoadTask(Activity activity, ProjectEditor model, OnCompletedListener listener) {
        super(activity);
        this.activity = activity;
        this.model = model;
        this.listener = listener;
    }




    public interface OnCompletedListener {
        void onCompleted();
    }






    @Override
    public void execute() {
        // Themes already on the model skip the request, so only templates and images are loaded
        // again.
        if (model.getThemes() != null && model.getThemes().size() > 0) {
            ArrayList<Theme> themes = model.getThemes();
            collectTemplates(themes);
        }
        else {
            EditorServices.productApi.postTheme(new JsonObjectHandler(activity) {
                @Override
                public void onResult(int statusCode, String status, String statusMessage, final JSONObject res) {
                    final ArrayList<Theme> list = new ArrayList<>();
                    JSONArray data = res.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        Theme theme = new Theme(item);
                        // The excluded theme is left out of the model.
                        if (!ProductHelper.isExcludedTheme(theme.id)) {
                            list.add(theme);
                        }
                    }
                    // The filtered list is saved on the model before use, so a later run takes the
                    // first branch.
                    model.setThemes(list);
                    collectTemplates(model.getThemes());
                }
            }, model.getProduct());
        }
    }







    private void collectTemplates(ArrayList<Theme> themes) {
        final ArrayList<String> templateIds = new ArrayList<>();
        for (final Theme theme : themes) {
            if (!AppUtils.isNullOrNullString(theme.image)) {
                ImageItem themeImage = new ImageItem(theme.image, theme.imageId, "theme");
                themeItems.add(themeImage);
            }

            if (theme.templates != null && theme.templates.size() > 0) {
                for (final Theme_Template tpl : theme.templates) {
                    // Ids from all themes go into one list, so a single request covers every
                    // template; an id shared by two themes appears twice.
                    templateIds.add(tpl.id);
                }
            }
        }



        String[] _ids = templateIds.toArray(new String[templateIds.size()]);
        // With no template ids, no request is made; theme images are downloaded before onCompleted.
        if (templateIds.size() > 0) {
            EditorServices.productApi.postTemplateForIds(new JsonObjectHandler(activity) {
                @Override
                public void onResult(int statusCode, String status, String statusMessage, JSONObject res) {
                    JSONArray layoutItems = res.optJSONArray("data");
                    // The service may return data either as an array or as a single object; a lone
                    // object is wrapped in a one-element array so parseLayouts treats both shapes
                    // the same way.
                    if (layoutItems == null || layoutItems.length() == 0) {
                        JSONObject _data = res.optJSONObject("data");
                        if (_data != null) {
                            layoutItems = new JSONArray().put(_data);
                        }
                    }

                    SparseArray<Page2> layouts = model.parseLayouts(layoutItems, 0);

                    // Only one size correction applies: framed prints are checked first, then
                    // postcards, and other products are resized only when their template needs the
                    // photo-print upgrade.
                    if (ProductHelper.isFramedPrintProduct(model.getProduct())) {
                        model.adjustLayoutSizes(layouts);
                    }
                    else if (model.getProduct().equals("postcard")) {
                        model.fixPostcardSizes(layouts);
                    }
                    else {
                        if (ProductHelper.needsPhotoPrintUpgrade(model.getTemplate())) {
                            model.fixPhotoprintsSizes(layouts);
                        }
                    }



                    for (int i = 0; i < layouts.size(); i++) {
                        Page2 layout = layouts.valueAt(i);
                        // Keyed by layout id, so an entry already in the map with the same id is
                        // replaced.
                        model.getLayoutsMap().put(layout.getId(), layout);
                    }



                    // Runs after every layout is registered; only layouts that have an image add a
                    // download item.
                    for (int i = 0; i < layouts.size(); i++) {
                        Page2 layout = layouts.get(layouts.keyAt(i));
                        if (!AppUtils.isNullOrNullString(layout.getImage())) {
                            ImageItem mediaItem = new ImageItem(layout.getImage(), layout.getImageId(), "template");
                            themeItems.add(mediaItem);
                        }
                    }



                    downloadThemeItems();
                }
            }, _ids, model.getProduct(), model.getPermalink());
        }
        else {
            downloadThemeItems();
        }
    }

    private void downloadThemeItems() {
        // With an empty queue onCompleted is called directly; otherwise ImageDownloadTask calls it
        // from onDone after its downloads.
        if (themeItems.size() > 0) {
            ImageDownloadTask task = new ImageDownloadTask(activity, themeItems, new ImageDownloadTask.DownloadCallback() {
                @Override
                public void onDone() {
                    listener.onCompleted();
                }
            });
            task.execute(new Void[0]);
        }
        else {
            listener.onCompleted();
        }
    }

}
