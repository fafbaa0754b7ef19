/*
 * Rebuilds a stored project as an editor template. loadProjectTemplate reads the product's XML
 * template and JSON layout table from raw resources, then picks one builder by product name, which
 * walks the template faces. For each face, the builder asks BookRepository for the stored page's
 * layout id and page id. It resets the page's frames from the layout JSON through fillFrames, then
 * overlays the stored photo with applyPhotoFrame and text with applyNameText or setTextValue. The
 * static context and serializer fields are set at the start of loadProjectTemplate and read by
 * every helper, and the filled template goes to the shared ProjectEditor as XML.
 */
package app.project;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvetra.editor.templates.DeskCalendarTmpl;
import com.cyvetra.editor.templates.FlipbookTmpl;
import com.cyvetra.editor.templates.FramedPrints15sTmpl;
import com.cyvetra.editor.templates.Template;
import com.cyvetra.editor.templates.item.FaceAddId;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.TextFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import app.error.LayoutException;
import app.card.ProjectEditor;

public class TemplateBuilder {
    /**
     * Holds the application context from the most recent loadProjectTemplate call and is passed
     * to every BookRepository lookup.
     */
    private static Context context;

    /**
     * Recreated on each loadProjectTemplate with a four-space indent and an explicit UTF-8 XML
     * declaration; it both parses the raw template and writes the filled one back out.
     */
    private static Persister serializer;


    /**
     * Copies font colour, name and editable flag from the layout's textframe array onto the text
     * frames the page already has, matched by list position; it neither creates nor clears frames.
     * It reads page.layoutId, so the caller sets that first. A missing layout entry or array
     * leaves the page untouched, and a position past the array's end skips that frame.
     */
    private static void applyTextFrameData(Page page, JSONObject jsonLayout) {
        JSONArray jsonArray;
        try {
            JSONObject o = jsonLayout.getJSONObject(page.layoutId);
            jsonArray = o.getJSONArray("textframe");
        } catch (Exception e) {
            return;
        }

        for (int i=0; i < page.texts.size(); i++) {
            TextFrame textFrame = page.texts.get(i);
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            try {
                // Each key is read in its own try, so a missing fontColor still lets name and
                // editable be applied.
                textFrame.setFontColor(jsonObject.getString("fontColor"));
            } catch (Exception e) {
            }

            try {
                textFrame.name = jsonObject.getString("name");
            } catch (Exception e) {
            }

            try {
                textFrame.edit = jsonObject.getBoolean("editable");
            } catch (Exception e) {
            }
        }
    }

    // Maps the stored flipbook style number to the template's style id.
    private static String mapFlipbookStyle(String style) {
        String s;
        // A null or non-numeric style throws NumberFormatException out of this method; a number
        // outside 1 to 22 gets the same id as style 1.
        switch (Integer.parseInt(style)) {
            case 1: s = String.valueOf(22); break;
            case 2: s = String.valueOf(5); break;
            case 3: s = String.valueOf(15); break;
            case 4: s = String.valueOf(33); break;
            case 5: s = String.valueOf(8); break;
            case 6: s = String.valueOf(6); break;
            case 7: s = String.valueOf(7); break;
            case 8: s = String.valueOf(14); break;
            case 9: s = String.valueOf(26); break;
            case 10: s = String.valueOf(25); break;
            case 11: s = String.valueOf(24); break;
            case 12: s = String.valueOf(31); break;
            case 13: s = String.valueOf(29); break;
            case 14: s = String.valueOf(28); break;
            case 15: s = String.valueOf(32); break;
            case 16: s = String.valueOf(16); break;
            case 17: s = String.valueOf(19); break;
            case 18: s = String.valueOf(20); break;
            case 19: s = String.valueOf(18); break;
            case 20: s = String.valueOf(17); break;
            case 21: s = String.valueOf(21); break;
            case 22: s = String.valueOf(27); break;
            default: s = String.valueOf(22); break;
        }
        return s;
    }

    /**
     * Writes the template into memory as UTF-8 and returns it as a string. Any serialization error
     * is logged to Crashlytics, and the method returns null.
     */
    private static String serializeTemplate(Template template) {
        ByteArrayOutputStream outputStream;
        try {
            outputStream = new ByteArrayOutputStream();
            serializer.write(template, outputStream, "UTF-8");
            String xml = outputStream.toString();
            return xml;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }

        return null;
    }

    /**
     * Sets the stored start month and the upper-cased vacation field on the calendar template, so
     * the vacation field must be present. Face i then takes stored page i: frames from the layout
     * JSON, then the stored photo. No text is copied for this product.
     */
    private static String buildDeskCalendar(Template template, BookRepository b, HashMap<String, String> map, JSONObject jsonLayout) {
        DeskCalendarTmpl deskCalendarTmpl = (DeskCalendarTmpl) template;

        String pid = map.get("ProjectId");
        HashMap<String, String> sf = b.getSpecialFields(context, pid);

        String startMonth = sf.get("start-month");
        deskCalendarTmpl.startMonth = startMonth;

        String vacation = sf.get("vacation");
        deskCalendarTmpl.calendar = vacation.toUpperCase(Locale.getDefault());

        for (int i = 0; i < template.getFaces().size(); i++) {
            FaceImpl faceImpl = template.getFaces().get(i);
            Page page = faceImpl.pages.get(0);

            String layoutId = b.getPageLayoutId(context, pid, i);
            fillFrames(page, layoutId, jsonLayout);
            // page.layoutId is assigned here, before applyPhotoFrame, because that method looks up
            // photo width and height by page.layoutId.
            page.layoutId = layoutId;

            String pageId = b.getPageId(context, pid, i);
            applyPhotoFrame(b, page, pageId);
        }

        return serializeTemplate(template);
    }

    /**
     * Face i takes stored page i. The first and last faces keep the frames from the XML template
     * and only get a new layout id, while inner faces are rebuilt from the layout JSON. Every face
     * but the last gets its name text; on the last, the text frame with idx 2 receives stored text
     * 2. Faces with a legacy layout id get only the photo.
     */
    private static String buildFlipbook(Template template, BookRepository b, HashMap<String, String> map, JSONObject jsonLayout) {
        FlipbookTmpl flipbookTmpl = (FlipbookTmpl) template;

        String pid = map.get("ProjectId");
        HashMap<String, String> sf = b.getSpecialFields(context, pid);

        String style = sf.get("style");
        flipbookTmpl.style = mapFlipbookStyle(style);

        for (int i = 0; i < template.getFaces().size(); i++) {
            FaceImpl faceImpl = template.getFaces().get(i);
            Page page = faceImpl.pages.get(0);

            String layoutId = b.getPageLayoutId(context, pid, i);
            if (i != 0 && i != template.getFaces().size() - 1)
                fillFrames(page, layoutId, jsonLayout);
            page.layoutId = layoutId;

            String pageId = b.getPageId(context, pid, i);
            applyPhotoFrame(b, page, pageId);
            if (ProjectMigrationTask.isLegacyTemplateId(page.layoutId))
                continue;
            if (i != template.getFaces().size() - 1)
                applyNameText(b, page, pageId, jsonLayout);
            else
                setTextValue(b, page, pageId, 2, 2, jsonLayout);
        }

        return serializeTemplate(template);
    }

    /**
     * BookRepository turns the stored frames field into a frame name, which is upper-cased for the
     * template. Each face i then gets stored page i's frames and photo, plus its name text unless
     * the layout is legacy.
     */
    private static String buildFramedPrints(Template template, BookRepository b, HashMap<String, String> map, JSONObject jsonLayout) {
        FramedPrints15sTmpl prints15sTmpl = (FramedPrints15sTmpl) template;

        String pid = map.get("ProjectId");
        HashMap<String, String> sf = b.getSpecialFields(context, pid);

        String frames = sf.get("frames");
        frames = b.getFrameName(context, frames);
        prints15sTmpl.frame = frames.toUpperCase(Locale.getDefault());

        for (int i = 0; i < template.getFaces().size(); i++) {
            FaceImpl faceImpl = template.getFaces().get(i);
            Page page = faceImpl.pages.get(0);

            String layoutId = b.getPageLayoutId(context, pid, i);
            fillFrames(page, layoutId, jsonLayout);
            page.layoutId = layoutId;

            String pageId = b.getPageId(context, pid, i);
            applyPhotoFrame(b, page, pageId);
            if (ProjectMigrationTask.isLegacyTemplateId(page.layoutId))
                continue;
            applyNameText(b, page, pageId, jsonLayout);
        }

        return serializeTemplate(template);
    }

    /**
     * Serves both postcard and postcard_lite. Face i takes stored page i. Its face id becomes the
     * layout's Orientation field, which is read only after page.layoutId is assigned because
     * getLayoutField is keyed by that id.
     */
    private static String buildPostcard(Template template, BookRepository b, HashMap<String, String> map, JSONObject jsonLayout) {
        String pid = map.get("ProjectId");

        for (int i = 0; i < template.getFaces().size(); i++) {
            FaceAddId faceImpl = (FaceAddId) template.getFaces().get(i);
            Page page = faceImpl.pages.get(0);

            String layoutId = b.getPageLayoutId(context, pid, i);
            fillFrames(page, layoutId, jsonLayout);
            page.layoutId = layoutId;

            String pageId = b.getPageId(context, pid, i);

            String orientation = b.getLayoutField(context, page.layoutId, "Orientation");
            faceImpl.id = (orientation);

            applyPhotoFrame(b, page, pageId);
            if (ProjectMigrationTask.isLegacyTemplateId(page.layoutId))
                continue;
            applyNameText(b, page, pageId, jsonLayout);
        }

        return serializeTemplate(template);
    }

    /**
     * The map must hold ProjectId. Dashes in the stored product name become underscores to form
     * raw resource names, while the dash form is used for the template class and the editor. Any
     * parse failure is logged and rethrown as IOException. Metadata from map is copied onto the
     * template before the builder runs. The builders fill the template in place, and it is
     * serialized again after dispatch.
     */
    public static ProjectEditor loadProjectTemplate(FragmentActivity activity, String newProjectId, BookRepository b, HashMap<String, String> map) throws IOException, LayoutException, JSONException {
        context = activity.getApplicationContext();

        String pid = map.get("ProjectId");
        String product = b.getProjectField(context, pid, "ProductName");
        product = product.replace("-", "_");

        // Built before any builder runs, because serializeTemplate uses this static instance.
        serializer = new Persister(new Format(4, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"));
        // Reads the raw resource named by the underscore form; for example, a stored desk-calendar
        // loads desk_calendar_template.
        String xml = ProjectMigrationTask.readRawResourceText(context, product + "_template");
        Template template = null;
        try {
            Class<?> clz = ProjectEditor.templateClassFor(product.replaceAll("_", "-"));
            template = (Template) serializer.read(clz, xml);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
            ex.printStackTrace();
            throw new IOException(ex);
        }

        template.setPID(newProjectId);
        template.setProduct(map.get("ProductName").replaceAll("_", "-"));
        template.setPermalink(map.get("Permalink"));
        template.setCreateTime(map.get("CreateDate"));
        template.setTitle(map.get("ProjectName"));
        template.setSubTitle(map.get("ProjectSubTitle"));
        template.setAuthor(map.get("Author"));

        // The layout table is a JSON object keyed by layout id, each entry holding photoframe and
        // textframe arrays; the builders use it, and then the editor receives it.
        JSONObject layoutJson = new JSONObject(ProjectMigrationTask.readRawResourceText(context, product.replaceAll("-", "_") + "_layouts"));

        // A product not matched below keeps the frames and pages exactly as read from XML, with
        // only the metadata set above.
        if (product.equals("postcard")) {
            buildPostcard(template, b, map, layoutJson);
        } else if (product.startsWith("snapcard")) {
            buildSnapcard(template, b, map, layoutJson);
        } else if (product.equals("squarebook")) {
            buildSquarebook(template, b, map, layoutJson);
        } else if (product.equals("desk_calendar")) {
            buildDeskCalendar(template, b, map, layoutJson);
        } else if (product.equals("framed_prints_15s")) {
            buildFramedPrints(template, b, map, layoutJson);
        } else if (product.equals("flipbook")) {
            buildFlipbook(template, b, map, layoutJson);
            // For flipbook, the subtitle overwrites the author set earlier.
            template.setAuthor(map.get("ProjectSubTitle"));
        } else if (product.equals("postcard_lite")) {
            buildPostcard(template, b, map, layoutJson);
        }

        ProjectEditor editor = ProjectEditor.getInstance();
        // The editor is loaded from the serialized XML string, not from the template object.
        editor.loadProject(activity, product.replace("_", "-"), serializeTemplate(template));
        editor.setProductJson(layoutJson);
        return editor;
    }

    /**
     * Works like buildPostcard, except that face 0 is filled through its second page (index 1);
     * every other face uses its first page.
     */
    private static String buildSnapcard(Template template, BookRepository b, HashMap<String, String> map, JSONObject jsonLayout) {
        String pid = map.get("ProjectId");

        for (int i = 0; i < template.getFaces().size(); i++) {
            FaceAddId faceImpl = (FaceAddId) template.getFaces().get(i);
            Page page;
            if (i == 0) {
                page = faceImpl.pages.get(1);
            } else {
                page = faceImpl.pages.get(0);
            }

            String layoutId = b.getPageLayoutId(context, pid, i);
            fillFrames(page, layoutId, jsonLayout);
            page.layoutId = layoutId;

            String pageId = b.getPageId(context, pid, i);

            String orientation = b.getLayoutField(context, page.layoutId, "Orientation");
            faceImpl.id = (orientation);

            applyPhotoFrame(b, page, pageId);
            if (ProjectMigrationTask.isLegacyTemplateId(page.layoutId))
                continue;
            applyNameText(b, page, pageId, jsonLayout);
        }

        return serializeTemplate(template);
    }

    // Layouts 3652 and 3653 are swapped between the stored project and the template.
    private static String buildSquarebook(Template template, BookRepository b, HashMap<String, String> map, JSONObject jsonLayout) {
        String pid = map.get("ProjectId");

        // Faces are matched by their idx field, not list position. Faces 3, 9 and 10 take stored
        // pages 4, 15 and 17. Any other face k past 0 holds two stored pages, 2k-3 and 2k-2: face
        // 4 takes pages 5 and 6, and face 5 takes pages 7 and 8.
        for (FaceImpl faceImpl : template.getFaces()) {
            switch (faceImpl.idx) {
                case 0: {
                    Page page = faceImpl.pages.get(0);
                    // Face 0's three pages take stored pages 18, 0 and 1 and skip fillFrames, so
                    // they keep the frames defined in the XML template.
                    page.layoutId = b.getPageLayoutId(context, pid, 18);
                    String pageId = b.getPageId(context, pid, 18);
                    applyPhotoFrame(b, page, pageId);
                    setTextValue(b, page, pageId, 0, 0, jsonLayout);

                    page = faceImpl.pages.get(1);
                    page.layoutId = b.getPageLayoutId(context, pid, 0);
                    pageId = b.getPageId(context, pid, 0);
                    applyPhotoFrame(b, page, pageId);
                    applyTextFrameData(page, jsonLayout);

                    page = faceImpl.pages.get(2);
                    page.layoutId = b.getPageLayoutId(context, pid, 1);
                    pageId = b.getPageId(context, pid, 1);
                    applyPhotoFrame(b, page, pageId);
                    // continue here skips both the text step and the break and moves on to the
                    // next face.
                    if (ProjectMigrationTask.isLegacyTemplateId(page.layoutId))
                        continue;
                    setTextValue(b, page, pageId, 0, 0, jsonLayout);
                    break;
                }

                case 3: {
                    Page page = faceImpl.pages.get(1);
                    String layoutId = b.getPageLayoutId(context, pid, 4);
                    if (layoutId.equalsIgnoreCase("3653"))
                        layoutId = "3652";
                    else if (layoutId.equalsIgnoreCase("3652"))
                        layoutId = "3653";
                    fillFrames(page, layoutId, jsonLayout);
                    page.layoutId = layoutId;
                    String pageId = b.getPageId(context, pid, 4);
                    applyPhotoFrame(b, page, pageId);
                    if (ProjectMigrationTask.isLegacyTemplateId(page.layoutId))
                        continue;
                    applyNameText(b, page, pageId, jsonLayout);
                    break;
                }

                case 9: {
                    Page page = faceImpl.pages.get(0);
                    String layoutId = b.getPageLayoutId(context, pid, 15);
                    if (layoutId.equalsIgnoreCase("3653"))
                        layoutId = "3652";
                    else if (layoutId.equalsIgnoreCase("3652"))
                        layoutId = "3653";
                    fillFrames(page, layoutId, jsonLayout);
                    page.layoutId = layoutId;
                    String pageId = b.getPageId(context, pid, 15);
                    applyPhotoFrame(b, page, pageId);
                    if (ProjectMigrationTask.isLegacyTemplateId(page.layoutId))
                        continue;
                    applyNameText(b, page, pageId, jsonLayout);

                    break;
                }

                case 10: {
                    Page page = faceImpl.pages.get(0);
                    page.layoutId = b.getPageLayoutId(context, pid, 17);
                    String pageId = b.getPageId(context, pid, 17);
                    applyPhotoFrame(b, page, pageId);
                    if (ProjectMigrationTask.isLegacyTemplateId(page.layoutId))
                        continue;
                    // Only the text frame with idx 3 receives stored text 3.
                    setTextValue(b, page, pageId, 3, 3, jsonLayout);
                    break;
                }

                default: {
                    int idx = faceImpl.idx * 2 - 3;
                    Page page = faceImpl.pages.get(0);
                    String layoutId = b.getPageLayoutId(context, pid, idx);
                    if (layoutId.equalsIgnoreCase("3653"))
                        layoutId = "3652";
                    else if (layoutId.equalsIgnoreCase("3652"))
                        layoutId = "3653";
                    fillFrames(page, layoutId, jsonLayout);
                    page.layoutId = layoutId;
                    String pageId = b.getPageId(context, pid, idx);
                    applyPhotoFrame(b, page, pageId);
                    // An if rather than continue is used here, so a legacy first page does not
                    // stop the second page from being filled.
                    if (!ProjectMigrationTask.isLegacyTemplateId(page.layoutId))
                        applyNameText(b, page, pageId, jsonLayout);

                    idx = faceImpl.idx * 2 - 2;
                    page = faceImpl.pages.get(1);
                    layoutId = b.getPageLayoutId(context, pid, idx);
                    if (layoutId.equalsIgnoreCase("3653"))
                        layoutId = "3652";
                    else if (layoutId.equalsIgnoreCase("3652"))
                        layoutId = "3653";
                    fillFrames(page, layoutId, jsonLayout);
                    page.layoutId = layoutId;
                    pageId = b.getPageId(context, pid, idx);
                    applyPhotoFrame(b, page, pageId);
                    if (ProjectMigrationTask.isLegacyTemplateId(page.layoutId))
                        continue;
                    applyNameText(b, page, pageId, jsonLayout);
                }
            }
        }

        return serializeTemplate(template);
    }

    /**
     * Replaces the page's photo and text lists with fresh frames, one per entry in the layout's
     * photoframe and textframe arrays, numbered from 0. Text frames also copy font colour, name
     * and editable flag. If the layout id is missing from the table, it returns -1 and leaves the
     * page as it was; otherwise it returns 1. A missing array yields no frames of that kind.
     */
    private static int fillFrames(Page page, String layoutId, JSONObject jsonLayout) {
        JSONObject jsonObject = null;
        try {
            jsonObject = jsonLayout.getJSONObject(layoutId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject == null)
            return -1;

        JSONArray photoframeJson = null;
        try {
            photoframeJson = jsonObject.getJSONArray("photoframe");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int photoframeCount = photoframeJson != null ? photoframeJson.length() : 0;

        if (page.photos == null)
            page.photos = new ArrayList<>();
        // The list is cleared even when it already exists, so frames that came from the XML
        // template are dropped.
        page.photos.clear();

        for (int i = 0; i < photoframeCount; i++) {
            PhotoFrame photoFrame = new PhotoFrame();
            photoFrame.idx = i;
            page.photos.add(photoFrame);
        }

        JSONArray textframeJson = null;
        try {
            textframeJson = jsonObject.getJSONArray("textframe");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int textFrameCount = textframeJson != null ? textframeJson.length() : 0;

        if (page.texts == null)
            page.texts = new ArrayList<>();
        page.texts.clear();

        for (int i=0; i < textFrameCount; i++) {
            TextFrame textFrame = new TextFrame();
            textFrame.idx = i;
            // The frame is added before its JSON is read, so a malformed entry still leaves a
            // frame with default styling at that index.
            page.texts.add(textFrame);

            JSONObject json_text = null;
            try {
                json_text = textframeJson.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            try {
                textFrame.setFontColor(json_text.getString("fontColor"));
            } catch (Exception e) {
            }

            try {
                textFrame.name = json_text.getString("name");
            } catch (Exception e) {
            }

            try {
                textFrame.edit = json_text.getBoolean("editable");
            } catch (Exception e) {
            }
        }

        return 1;

    }

    /**
     * If the page has a stored photo, every photo frame on the page is replaced with one frame, so
     * this runs after fillFrames. Width is PhotoWidth × EditRatio ÷ WidthRatio × PhotoRatio, and x
     * is OffsetX ÷ WidthRatio × PhotoRatio; height and y use the matching fields. For example,
     * PhotoWidth 100, EditRatio 2, WidthRatio 4 and PhotoRatio 1.5 give a width of 75, and OffsetX
     * 8 gives x 3. A null or empty map leaves the page unchanged. The map values must be boxed
     * Float and Integer.
     */
    private static void applyPhotoFrame(BookRepository b, Page page, String pageId) {
        HashMap<String, Object> photoItem = b.getPhotoItem(context, pageId);
        if (photoItem != null && photoItem.size() > 0) {
            PhotoFrame photoFrame = new PhotoFrame();
            photoFrame.setAbsolutePhotoPath((String) photoItem.get("PhotoPath"));

            float offsetX = (Float) photoItem.get("OffsetX");
            float offsetY = (Float) photoItem.get("OffsetY");
            float widthRatio = (Float) photoItem.get("WidthRatio");
            float heightRatio = (Float) photoItem.get("HeightRatio");
            float width = Float.parseFloat(b.getPhotoItemField(context, page.layoutId, 0, "PhotoWidth"));
            float height = Float.parseFloat(b.getPhotoItemField(context, page.layoutId, 0, "PhotoHeight"));
            float editRatio = (Float) photoItem.get("EditRatio");
            float photoRatio = (Float) photoItem.get("PhotoRatio");
            photoFrame.width = width * editRatio / widthRatio * photoRatio;
            photoFrame.height = height * editRatio / heightRatio * photoRatio;
            photoFrame.x = offsetX / widthRatio * photoRatio;
            photoFrame.y = offsetY / heightRatio * photoRatio;
            photoFrame.orientation = (Integer) photoItem.get("Rotate");

            if (page.photos == null)
                page.photos = new ArrayList<>();
            page.photos.clear();
            page.photos.add(photoFrame);
        }
    }

    /**
     * Writes stored text number textIndex of pageId into each text frame whose idx equals
     * frameIdx. Every caller passes the same number for both. If no frame has that idx, nothing
     * changes.
     */
    private static void setTextValue(BookRepository b, Page page, String pageId, int frameIdx, int textIndex, JSONObject jsonLayout) {
        for (TextFrame textFrame : page.texts) {
            if (textFrame.idx == frameIdx) {
                textFrame.value = b.getTextValue(context, pageId, textIndex);
            }
        }
    }

    /**
     * Fills each text frame whose name equals name, ignoring case, with stored text 0 of the page.
     * Every frame on the page needs a non-null name for the comparison.
     */
    private static void setNameText(BookRepository b, Page page, String pageId, String name, JSONObject jsonLayout) {
        for (TextFrame textFrame : page.texts) {
            if (textFrame.name.equalsIgnoreCase("name")) {
                textFrame.value = b.getTextValue(context, pageId, 0);
            }
        }
    }

    /**
     * The builders use this to fill the page's name text, which always targets frames named name.
     */
    private static void applyNameText(BookRepository b, Page page, String pageId, JSONObject jsonLayout) {
        setNameText(b, page, pageId, "name", jsonLayout);
    }

}
