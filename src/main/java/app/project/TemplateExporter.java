/*
 * Rebuilds an editor template from a project saved in the database and loads it into the project
 * editor. buildTemplate sets the shared static context and XML serializer, reads a template
 * skeleton from a raw resource and stamps project metadata on it. It then hands the template to a
 * product-specific fill method that copies each stored page row onto the matching face, using
 * applyPhotoFrame to turn stored offsets and ratios into frame geometry and applyTextFrame for
 * caption text. The filled template is serialized again and given to the editor along with the
 * product's layout JSON. toXml and the fill methods need the serializer that buildTemplate
 * creates, so buildTemplate must run first.
 */
package app.project;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvetra.editor.templates.DeskCalendarTmpl;
import com.cyvetra.editor.templates.FramedPrints15sTmpl;
import com.cyvetra.editor.templates.Template;
import com.cyvetra.editor.templates.item.FaceAddId;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.TextFrame;

import app.editor.page.Logger;
import app.editor.page.TemplateHelper;
import app.card.ProjectEditor;
import app.error.LayoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class TemplateExporter {

    /**
     * Static state shared by all methods here; both values are assigned in buildTemplate and kept
     * until its next call.
     */
    private static Context context;
    private static Persister serializer;

    /**
     * Returns the template as XML written in UTF-8, or null after logging to Logger and
     * Crashlytics when serialization throws.
     */
    private static String toXml(Template template) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            serializer.write(template, outStream, "UTF-8");

            return outStream.toString();
        } catch (Exception e) {
            Logger.printException(e);
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        return null;
    }

    /**
     * Create DeskCalendar template.
     *
     * @param template 欲設定資料的 template.
     * @param api      ProjectRepository
     * @return Template xml
     */
    private static String fillDeskCalendar(Template template, ProjectRepository api, HashMap<String, String> project, JSONObject product) {
        // Face i is filled from page row i, so the project needs at least as many page rows as the
        // template has faces, or get(i) throws.
        ArrayList<HashMap<String, String>> pages = api.getBookPages(project.get("ProjectId"));
        DeskCalendarTmpl calendar = (DeskCalendarTmpl) template;

        // These calendar-wide settings come from the project row, not from page rows.
        calendar.startMonth = project.get("StartMonth");
        calendar.calendar = project.get("VacationFormat");

        for (int i = 0; i < template.getFaces().size(); i++) {
            Page page = template.getFaces().get(i).pages.get(0);

            page.layoutId = pages.get(i).get("LayoutId");
            // A face whose skeleton has no photo frame gets a new empty one, so applyPhotoFrame
            // always has a frame at index 0 to fill.
            if (page.photos == null) {
                page.photos = new ArrayList();
            }

            if (page.photos.size() <= 0) {
                page.photos.add(new PhotoFrame());
            }

            applyPhotoFrame(api, page.photos.get(0), pages.get(i));
        }

        return toXml(template);
    }

    /**
     * Create FramedPrints template.
     *
     * @param template 欲設定資料的 template.
     * @param api      ProjectRepository
     * @return Template xml
     */
    private static String fillFramedPrints(Template template, ProjectRepository api, HashMap<String, String> project, JSONObject product) {
        ArrayList<HashMap<String, String>> pages = api.getBookPages(project.get("ProjectId"));

        // The frame colour comes from the first page row only and applies to the whole template; a
        // missing or non-numeric Frame value makes parseInt throw.
        String frameColor = TemplateHelper.getColorCode(Integer.parseInt(pages.get(0).get("Frame")));
        ((FramedPrints15sTmpl) template).frame = frameColor;

        for (int i = 0; i < template.getFaces().size(); i++) {
            Page page = template.getFaces().get(i).pages.get(0);

            page.layoutId = pages.get(i).get("LayoutId");

            if (page.photos == null) {
                page.photos = new ArrayList();
            }

            if (page.photos.size() <= 0) {
                page.photos.add(new PhotoFrame());
            }

            applyPhotoFrame(api, page.photos.get(0), pages.get(i));

            // Text frames are filled only for layout ids that ProjectMigrationTask does not treat
            // as legacy.
            if (!ProjectMigrationTask.isLegacyTemplateId(page.layoutId)) {
                if (page.texts == null) {
                    page.texts = new ArrayList();
                }

                if (page.texts.size() <= 0) {
                    page.texts.add(new TextFrame());
                }

                applyTextFrame(api, page.texts.get(0), pages.get(i));
            }
        }

        return toXml(template);
    }

    /**
     * Create Postcard.
     *
     * @param template 欲設定資料的 template.
     * @param api      ProjectRepository
     * @return Template xml
     */
    private static String fillPostcard(Template template, ProjectRepository api, HashMap<String, String> project, JSONObject product) {
        ArrayList<HashMap<String, String>> pages = api.getBookPages(project.get("ProjectId"));

        for (int i = 0; i < template.getFaces().size(); i++) {
            FaceAddId face = (FaceAddId) template.getFaces().get(i);
            Page page = face.pages.get(0);

            page.layoutId = pages.get(i).get("LayoutId");
            // The face id is set to the Orientation field of that face's layout, read from
            // LayoutInfo.
            face.id = api.getLayoutField(page.layoutId, "Orientation");

            if (page.photos == null) {
                page.photos = new ArrayList();
            }

            if (page.photos.size() <= 0) {
                page.photos.add(new PhotoFrame());
            }

            applyPhotoFrame(api, page.photos.get(0), pages.get(i));

            if (!ProjectMigrationTask.isLegacyTemplateId(page.layoutId)) {
                if (page.texts == null) {
                    page.texts = new ArrayList();
                }

                if (page.texts.size() <= 0) {
                    page.texts.add(new TextFrame());
                }

                applyTextFrame(api, page.texts.get(0), pages.get(i));
            }
        }

        return toXml(template);
    }

    /**
     * 根據專案資料建立 template 並載入編輯器.
     *
     * @throws IOException
     * @throws LayoutException
     * @throws JSONException
     */
    public static ProjectEditor buildTemplate(FragmentActivity activity, String projectId, ProjectRepository api, HashMap<String, String> project) throws IOException, LayoutException, JSONException {
        // Sets the shared context used by the raw resource reads below.
        TemplateExporter.context = activity.getApplicationContext();
        // Example: a ProductName of framed-prints-15s becomes framed_prints_15s, which names the
        // resources framed_prints_15s_template and framed_prints_15s_layouts; it is turned back
        // into framed-prints-15s for the template class and the editor.
        String productName = project.get("ProductName").replace("-", "_");
        // The caller's map only supplies the ProjectId; the full project row is reloaded so that
        // StartMonth, VacationFormat, Permalink and CreateDate reach the fill methods.
        project = api.getProjectInfo(project.get("ProjectId"));

        // Uses an indent of 4 and an explicit utf-8 prolog; toXml reuses this serializer for every
        // write until the next buildTemplate call.
        serializer = new Persister(new Format(4, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"));
        String templateString = ProjectMigrationTask.readRawResourceText(context, productName + "_template");
        Template template = null;

        try {
            // Any parse failure is logged and rethrown as IOException, so template is non-null
            // after this block.
            template = (Template) serializer.read(ProjectEditor.templateClassFor(productName.replaceAll("_", "-")), templateString);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
            throw new IOException("Cannot load template " + productName, e);
        }

        template.setPID(projectId);
        template.setProduct(project.get("ProductName").replaceAll("_", "-"));
        template.setPermalink(project.get("Permalink"));
        template.setCreateTime(project.get("CreateDate"));
        template.setTitle(project.get("ProjectName"));
        // Subtitle and author are always blank in the rebuilt template.
        template.setSubTitle("");
        template.setAuthor("");

        // The same product's layout JSON is passed to the fill method and later to the editor.
        JSONObject productJson = new JSONObject(ProjectMigrationTask.readRawResourceText(context, productName.replaceAll("-", "_") + "_layouts"));

        // postcard and postcard_lite share fillPostcard, and any name starting with snapcard goes
        // to fillSnapcard; a product matching none keeps only the metadata set above. Fill methods
        // change the template in place, so their XML return values are not needed here.
        if (productName.equals("postcard")) {
            fillPostcard(template, api, project, productJson);
        } else if (productName.startsWith("snapcard")) {
            fillSnapcard(template, api, project, productJson);
        } else if (productName.equals("desk_calendar")) {
            fillDeskCalendar(template, api, project, productJson);
        } else if (productName.equals("framed_prints_15s")) {
            fillFramedPrints(template, api, project, productJson);
        } else if (productName.equals("postcard_lite")) {
            fillPostcard(template, api, project, productJson);
        }

        ProjectEditor editor = ProjectEditor.getInstance();
        // The template is serialized again after filling; if toXml returns null, the editor
        // receives null.
        editor.loadProject(activity, productName.replace("_", "-"), toXml(template));
        editor.setProductJson(productJson);

        return editor;
    }

    /**
     * Create Snapcard.
     *
     * @param template 欲設定資料的 template.
     * @param api      ProjectRepository
     * @return Template xml
     */
    private static String fillSnapcard(Template template, ProjectRepository api, HashMap<String, String> project, JSONObject product) {
        ArrayList<HashMap<String, String>> pages = api.getBookPages(project.get("ProjectId"));

        for (int i = 0; i < template.getFaces().size(); i++) {
            FaceAddId face = (FaceAddId) template.getFaces().get(i);
            Page page = face.pages.get(0);

            // The first face is filled on its second page and every later face on its first page,
            // so the first face's skeleton needs at least two pages.
            if (i == 0) {
                page = face.pages.get(1);
            }

            page.layoutId = pages.get(i).get("LayoutId");
            face.id = api.getLayoutField(page.layoutId, "Orientation");

            if (page.photos == null) {
                page.photos = new ArrayList();
            }

            if (page.photos.size() <= 0) {
                page.photos.add(new PhotoFrame());
            }

            applyPhotoFrame(api, page.photos.get(0), pages.get(i));

            if (!ProjectMigrationTask.isLegacyTemplateId(page.layoutId)) {
                if (page.texts == null) {
                    page.texts = new ArrayList();
                }

                if (page.texts.size() <= 0) {
                    page.texts.add(new TextFrame());
                }

                applyTextFrame(api, page.texts.get(0), pages.get(i));
            }
        }

        return toXml(template);
    }

    /**
     * 執行實際 photoframe建模
     */
    private static void applyPhotoFrame(ProjectRepository api, PhotoFrame photoFrame, HashMap<String, String> item) {
        // A null or empty page row leaves the frame as it is.
        if (item != null && item.size() > 0) {
            photoFrame.setAbsolutePhotoPath(item.get("PhotoPath"));

            // Each value is a String from getBookPages; a null or non-numeric entry makes
            // parseFloat throw and stops the whole build.
            float offsetX = Float.parseFloat(item.get("OffsetX"));
            float offsetY = Float.parseFloat(item.get("OffsetY"));
            float ratioWidth = Float.parseFloat(item.get("RatioWidth"));
            float ratioHeight = Float.parseFloat(item.get("RatioHeight"));
            // Photo size comes from the page's layout rather than the page row, which costs two
            // LayoutInfo queries per page.
            float photoWidth = Float.parseFloat(api.getLayoutField(item.get("LayoutId"), "PhotoWidth"));
            float photoHeight = Float.parseFloat(api.getLayoutField(item.get("LayoutId"), "PhotoHeight"));
            float editRatio = Float.parseFloat(item.get("EditRatio"));

            float photoRatio = Float.parseFloat(item.get("PhotoRatio"));

            // 將頁面儲存的位移與比例換算成 template 的座標與尺寸
            photoFrame.width = (photoWidth * editRatio / ratioWidth) * photoRatio;
            // Example: photoWidth 1000, editRatio 1.2, ratioWidth 2 and photoRatio 0.5 give width
            // 1000 × 1.2 / 2 × 0.5 = 300; height is computed the same way from the height values.
            photoFrame.height = (photoHeight * editRatio / ratioHeight) * photoRatio;
            // Example: offsetX 100 with ratioWidth 2 and photoRatio 0.5 gives x = 100 / 2 × 0.5 =
            // 25.
            photoFrame.x = (offsetX / ratioWidth) * photoRatio;
            photoFrame.y = (offsetY / ratioHeight) * photoRatio;

            // Rotate must be an integer string, or parseInt throws.
            photoFrame.orientation = Integer.parseInt(item.get("Rotate"));
        }
    }

    /**
     * 執行實際 textframe建模
     */
    private static void applyTextFrame(ProjectRepository api, TextFrame textFrame, HashMap<String, String> item) {
        // Only the page's DesText is copied, and it becomes the frame's text value.
        textFrame.value = item.get("DesText");
    }
}
