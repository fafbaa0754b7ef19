/*
 * Holds product-specific editor rules keyed on the product id string: text limits and labels for
 * the project info form, which pages are edited, previewed or printed together, the page size used
 * for layout, and the request parameters for template calls. FrameLoadTask walks the project's
 * pages in the background. It passes preselected frames that still lack a link to
 * ProductHelper.validatePhotoFrame and stores one EditData group per page on the project before
 * calling the listener. applyFrameId fills an empty appearance for one framed print product from a
 * bundled product JSON.
 */
package app.editor.helper;

import android.content.Context;
import android.os.AsyncTask;

import app.auth.StringResources;
import app.card.ProjectEditor;
import app.editor.page.PhotoPageUtils;
import app.editor.page.TextFrameLocator;
import app.editphoto.EditProjectInfoFragment;
import app.sticker.EditData;
import app.sticker.Page2;
import app.util2.AppUtils;

import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.ProductBase;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTemplates {
    /**
     * doInBackground runs off the main thread and onPostExecute on it, so the project is changed
     * from a background thread while the listener is called on the main thread.
     */
    private static class FrameLoadTask extends AsyncTask<Void, Void, ArrayList<EditData>> {

        private ProjectEditor project;
        private Context context;
        private OnFramesLoadedListener listener;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public FrameLoadTask(Context context, ProjectEditor project, OnFramesLoadedListener listener) {
            this.context = context;
            this.project = project;
            this.listener = listener;
        }

        @Override
        protected ArrayList<EditData> doInBackground(Void... params) {

            // Groups are stored on the project through addFaceGroup; this list gets no entries
            // before it is returned.
            ArrayList<EditData> list = new ArrayList<EditData>();

            // A null context returns null, which onPostExecute hands on to the listener.
            if (context == null) {
                return null;
            }

            for (Page page : this.project.getPages()) {
                String pageName = PhotoPageUtils.getPageName(context, this.project, page.editIdx);

                // An existing group for the page is reused and extended; otherwise a new one named
                // by getPageName is made.
                EditData data = this.project.getFaceGroup(page.editIdx);

                if (data == null)
                    data = new EditData(page.editIdx, pageName);


                // Postcard faces with zero or fewer copies keep their group without new entries;
                // getFaceCopies must parse as an int or NumberFormatException ends the task.
                if (this.project.getProduct().equals("postcard") && Integer.parseInt(this.project.getFaceCopies(page.editIdx)) <= 0) {
                    this.project.addFaceGroup(data);
                    continue;
                }
                for (PhotoFrame photoFrame : page.photos) {
                    // Only preselected frames with an unset link and an original path other than
                    // the text "null" (ignoring case) are validated; a null entry from
                    // validatePhotoFrame is dropped.
                    if (AppUtils.isNullOrNullString(photoFrame.link) && photoFrame.preSelect && !(AppUtils.equalsAnyIgnoreCase(photoFrame.getOriginalPhotoPath(), "null"))) {
                        EditData.EditEntry entry = ProductHelper.validatePhotoFrame(context, project, page, photoFrame);
                        if (entry != null) {
                            data.addEntry(entry);
                        }
                    }
                }
                // Each page's group is added after all its frames are scanned.
                this.project.addFaceGroup(data);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<EditData> result) {
            if (this.listener != null) {
                this.listener.onFramesLoaded(result);
            }

        }
    }

    /**
     * Receives the task's result, which is null when the context was null.
     */
    public interface OnFramesLoadedListener {
        public void onFramesLoaded(ArrayList<EditData> result);
    }

    public static void applyFrameId(Context context, ProjectEditor project) {

        // Only framed-prints-15s is handled, and only when its appearance is unset and a frame
        // value exists.
        if (!project.getProduct().equals("framed-prints-15s"))
            return;

        if (AppUtils.isNullOrNullString(project.getAppearance())) {
            String frame = project.getFrame();
            if (!AppUtils.isNullOrNullString(frame)) {
                String product = project.getProduct();
                try {
                    // The raw resource name is the product with dashes turned into underscores
                    // plus "_product", e.g. "framed_prints_15s_product".
                    JSONObject productJson = new JSONObject(ProjectEditor.readRawTextByName(context, product.replaceAll("-", "_") + "_product"));
                    JSONArray frames = productJson.optJSONArray("frame");
                    if (frames != null && frames.length() > 0) {
                        for (int index = 0; index < frames.length(); index++) {
                            JSONObject jsonFrame = frames.optJSONObject(index);
                            // The first entry of the "frame" array whose "value" matches the
                            // frame, ignoring case, sets the appearance to its "id" as a string;
                            // with no match the appearance stays unset.
                            if (frame.equalsIgnoreCase(jsonFrame.optString("value"))) {
                                project.setAppearance(String.valueOf(jsonFrame.optInt("id")));
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the appearance stays unset.
                    e.printStackTrace();
                }
            }
        }
    }

    public static void loadFramesAsync(Context context, ProjectEditor project, OnFramesLoadedListener listener) {
        // Returns at once; results reach the listener later through onPostExecute.
        new FrameLoadTask(context, project, listener).execute();
    }

    /**
     * Returns 0 for products without an author field; its product set matches hasAuthorLabel, so
     * buildProjectInfo only reads nonzero values.
     */
    public static int getAuthorMaxLength(String product) {
        if (product.equals("bunko")) {
            return 7;
        } else if (product.equals("bunko-l")) {
            return 11;
        } else if (product.equals("flipbook")) {
            return 21;
        } else if (product.equals("flipbook-square")) {
            return 15;
        } else if (product.equals("squarebook") || product.equals("layflat-squarebook")) {
            return 8;
        } else if (product.equals("layflat-squarebook-l") || product.equals("shashinbook")) {
            return 12;
        } else if (product.equals("shashinbook-h")) {
            return 9;
        } else if (product.equals("shashinbook-l")) {
            return 10;
        } else if (product.equals("shashinbook-portrait-l")) {
            return 12;
        } else if (product.equals("layflat-portraitbook-lh") || product.equals("classic-clothbound-portraitbook")) {
            return 11;
        }
        return 0;
    }

    public static float[] getPageSize(ProjectEditor project, Page page, Page2 page2) {
        float[] pageSize = new float[2];
        // Later sources override earlier ones: first the Page2 size, then a product base of type
        // "size", then the page's own size when both sides are positive.
        float pageWidth = page2.getWidth();
        float pageHeight = page2.getHeight();

        // 1. project size
        ProductBase productBase = project.getProductBase();
        if (productBase != null) {
            if (productBase.type.equals("size")) {
                // The value has the form "W@H", e.g. "1000@2000"; parts that are not integers
                // throw NumberFormatException.
                String[] size = productBase.value.split("@");
                pageWidth = Integer.parseInt(size[0]);
                pageHeight = Integer.parseInt(size[1]);
            }
        }

        // 2. page size
        if (page.width > 0 && page.height > 0) {
            pageWidth = page.width;
            pageHeight = page.height;
        }

        // 3. enlarge canvas products by a share of the shorter side
        if (ProductHelper.isCanvasProduct(project.getProduct())) {
            // Both sides get the same share of the original shorter side. For 1000x2000: width
            // becomes 1000 + 18.91 = 1018.91, and height becomes 2000 + 18.91 = 2018.91.
            float margin = (pageWidth < pageHeight ? pageWidth : pageHeight) * 0.018907564f;
            pageWidth += margin;
            pageHeight += margin;
        }

        pageSize[0] = pageWidth;
        pageSize[1] = pageHeight;
        return pageSize;
    }

    /**
     * Title lines come from getTitleMaxLength, subtitle lines from getSubtitleMaxLength and author
     * lines from getAuthorMaxLength.
     */
    public static EditProjectInfoFragment.ProjectInfo buildProjectInfo(Context context, String product) {
        EditProjectInfoFragment.ProjectInfo projectInfo = new EditProjectInfoFragment.ProjectInfo();

        projectInfo.titleLimit = new TextFrameLocator.TextStyle();
        projectInfo.titleLabelText = context.getResources().getString(StringResources.com_tt_editor_edit_project_info_title_label);
        // Every product gets a title limit, because getTitleMaxLength falls back to 16 for unknown
        // products.
        projectInfo.titleLimit.maxLines = getTitleMaxLength(product);

        projectInfo.subtitleVisible = hasSubtitle(product);
        if (projectInfo.subtitleVisible) {
            // The label depends on the product, while the limit for both labels comes from
            // getSubtitleMaxLength.
            if (product.equals("flipbook") || product.equals("flipbook-square") || product.equals("notebook")
                    || product.equals("notebook-l") || product.equals("diary")) {
                projectInfo.subtitleLabelText = context.getResources().getString(StringResources.com_tt_editor_edit_project_info_author_subtitle_label);
            } else {
                projectInfo.subtitleLabelText = context.getResources().getString(StringResources.com_tt_editor_edit_project_info_subtitle_label);
            }
            projectInfo.subtitleLimit = new TextFrameLocator.TextStyle();
            projectInfo.subtitleLimit.maxLines = getSubtitleMaxLength(product);
        }
        projectInfo.authorVisible = hasAuthorLabel(product);
        if (projectInfo.authorVisible) {
            projectInfo.authorLabelText = context.getResources().getString(StringResources.com_tt_editor_edit_project_info_author_label);
            projectInfo.authorLimit = new TextFrameLocator.TextStyle();
            projectInfo.authorLimit.maxLines = getAuthorMaxLength(product);
        }
        return projectInfo;
    }

    /**
     * Covers the same products as getAuthorMaxLength; a product added to one needs adding to the
     * other.
     */
    private static boolean hasAuthorLabel(String product) {
        return product.equals("bunko") || product.equals("bunko-l")
                || product.equals("flipbook") || product.equals("flipbook-square")
                || product.equals("squarebook") || product.equals("layflat-squarebook")
                || product.equals("layflat-squarebook-l")
                || product.equals("shashinbook") || product.equals("shashinbook-h")
                || product.equals("shashinbook-l") || product.equals("shashinbook-portrait-l")
                || product.equals("layflat-portraitbook-lh") || product.equals("classic-clothbound-portraitbook");
    }

    /**
     * Covers the same products as getSubtitleMaxLength, which returns 0 for any other product.
     */
    private static boolean hasSubtitle(String product) {
        return product.equals("bunko") || product.equals("bunko-l")
                || product.equals("squarebook") || product.equals("layflat-squarebook")
                || product.equals("layflat-squarebook-l")
                || product.equals("shashinbook") || product.equals("shashinbook-h") || product.equals("shashinbook-l")
                || product.equals("shashinbook-portrait-l")
                || product.equals("layflat-portraitbook-lh")
                || product.equals("notebook") || product.equals("notebook-l") || product.equals("diary")
                || product.equals("classic-clothbound-portraitbook");
    }

    public static ArrayList<NameValuePair> getRequestParams(ProjectEditor project) {
        // Type -1 adds no appearance_type and sends the project's own appearance id whenever one
        // is set.
        return buildRequestParams(project, -1);
    }

    /**
     * requestUrlType 0 or 1 adds a "calendar" or "pagestyle" appearance_type for the calendar
     * products below; type 1 also takes the appearance id from the template's page style.
     */
    public static ArrayList<NameValuePair> buildRequestParams(ProjectEditor project, int requestUrlType) {
        String theme_id = project.getTheme();
        String product_id = project.getProduct();
        String appearance_id = project.getAppearance();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("product", product_id));

        if (!AppUtils.isNullOrNullString(theme_id)) {
            params.add(new BasicNameValuePair("theme_id", theme_id));
        }

        if (!AppUtils.isNullOrNullString(appearance_id)) {
            // With type 1 the appearance_id comes from the template's page style, and
            // wooden-base-calendar sends no appearance_id at all.
            if (requestUrlType == 1) {
                if (project.getProduct().equals("wooden-base-calendar") == false) {
                    appearance_id = project.getTemplate().getAppearancePageStyle();
                    params.add(new BasicNameValuePair("appearance_id", appearance_id));
                }
            } else {
                params.add(new BasicNameValuePair("appearance_id", appearance_id));
            }
        }

        // These five products get appearance_type and page_names; diary, which isCalendarProduct
        // accepts, is not among them.
        if (project.getProduct().equals("desk-calendar")
                || project.getProduct().equals("desk-calendar-landscape")
                || project.getProduct().equals("desk-calendar-s")
                || project.getProduct().equals("wall-calendar")
                || project.getProduct().equals("wooden-base-calendar")) {
            if (requestUrlType == 0) {
                params.add(new BasicNameValuePair("appearance_type", "calendar"));
            } else if (requestUrlType == 1) {
                params.add(new BasicNameValuePair("appearance_type", "pagestyle"));
            }

            // wooden-base-calendar with type 1 returns here, without page_names.
            if (project.getProduct().equals("wooden-base-calendar") && requestUrlType == 1) {
                return params;
            }

            // startMonth is read as four year digits followed by the month, e.g. "202404"; a
            // shorter or non-numeric value throws.
            String startMonth = project.getStartMonth();
            int startYear = Integer.parseInt(startMonth.substring(0, 4));
            int startMon = Integer.parseInt(startMonth.substring(4));
            String pageNames = null;
            // A January start is labelled by one year ("2024"), any other start by a span
            // ("2024-2025").
            if (startMon == 1) {
                pageNames = startMonth.substring(0, 4);
            } else {
                pageNames = String.format("%04d", startYear) + "-" + String.format("%04d", startYear + 1);
            }
            // Twelve months follow the label and wrap past December: from 202404 the list runs
            // 202404 to 202412, then 13 % 12 = 1 with the year raised, giving 202501 to 202503.
            for (int i = 0; i < 12; i++) {
                if (startMon > 12) {
                    startMon = startMon % 12;
                    startYear++;
                }
                String page = String.format("%04d", startYear) + String.format("%02d", startMon);
                pageNames = pageNames + "," + page;
                startMon++;
            }
            params.add(new BasicNameValuePair("page_names", pageNames));
        }
        return params;
    }

    /**
     * Returns 0 for products without a subtitle.
     */
    public static int getSubtitleMaxLength(String product) {
        if (product.equals("bunko")) {
            return 21;
        } else if (product.equals("bunko-l")) {
            return 25;
        } else if (product.equals("squarebook") || product.equals("layflat-squarebook")) {
            return 27;
        } else if (product.equals("layflat-squarebook-l")) {
            return 40;
        } else if (product.equals("shashinbook") || product.equals("shashinbook-h")) {
            return 41;
        } else if (product.equals("shashinbook-l") || product.equals("shashinbook-portrait-l")) {
            return 42;
        } else if (product.equals("layflat-portraitbook-lh")) {
            return 45;
        } else if (product.equals("notebook") || product.equals("notebook-l")) {
            return 29;
        } else if (product.equals("diary")) {
            return 21;
        } else if (product.equals("classic-clothbound-portraitbook")) {
            return 25;
        }
        return 0;
    }

    /**
     * Unlike the subtitle and author limits, unknown products get 16 rather than 0.
     */
    public static int getTitleMaxLength(String product) {
        if (product.equals("bunko")) {
            return 10;
        } else if (product.equals("bunko-l")) {
            return 10;
        } else if (product.equals("flipbook")) {
            return 16;
        } else if (product.equals("flipbook-square")) {
            return 10;
        } else if (product.equals("squarebook") || product.equals("layflat-squarebook")) {
            return 12;
        } else if (product.equals("layflat-squarebook-l")) {
            return 17;
        } else if (product.equals("shashinbook")) {
            return 12;
        } else if (product.equals("shashinbook-h") || product.equals("shashinbook-l")) {
            return 13;
        } else if (product.equals("shashinbook-portrait-l")) {
            return 14;
        } else if (product.equals("layflat-portraitbook-lh")) {
            return 15;
        } else if (product.equals("notebook") || product.equals("notebook-l") || product.equals("diary")) {
            return 13;
        } else if (product.equals("classic-clothbound-portraitbook")) {
            return 11;
        }
        return 16;
    }

    /**
     * Includes diary as well as the five calendar products that buildRequestParams handles.
     */
    public static boolean isCalendarProduct(String product) {
        return product.equals("desk-calendar") || product.equals("desk-calendar-s") || product.equals("desk-calendar-landscape")
                || product.equals("wall-calendar") || product.equals("wooden-base-calendar") || product.equals("diary");
    }

    /**
     * True for any product that is not a photo print, canvas, framed print or flipbook variant,
     * unknown ids included.
     */
    public static boolean isSinglePageProduct(String product) {
        return !ProductHelper.isPhotoPrintProduct(product) && !ProductHelper.isCanvasProduct(product) && !ProductHelper.isFramedPrintProduct(product) && !product.equals("flipbook") && !product.equals("flipbook-square");
    }

    public static ArrayList<Page> getEditPages(ProjectEditor project, Page curPage) {
        ArrayList<Page> pages = project.getSortedPages(true);
        ArrayList<Page> focusPages = new ArrayList<>();

        // Which pages are edited together depends on the product and on the current page's
        // editIdx; any case without a branch returns just curPage.
        int focusEditIdx = curPage.editIdx;
        String product = project.getProduct();

        if (product.equals("diary")) {
            // Diary: editIdx 0 and 1 pair with each other, 3 to 8 pair with editIdx 15, and 9 to
            // 14 with editIdx 16; other editIdx values fall back to curPage.
            if (focusEditIdx == 0 || focusEditIdx == 1) {
                focusPages.add(project.findPageByEditIdx(0));
                focusPages.add(project.findPageByEditIdx(1));
            } else if (focusEditIdx >= 3 && focusEditIdx <= 8) {
                focusPages.add(project.findPageByEditIdx(focusEditIdx));
                focusPages.add(project.findPageByEditIdx(15));
            } else if (focusEditIdx >= 9 && focusEditIdx <= 14) {
                focusPages.add(project.findPageByEditIdx(focusEditIdx));
                focusPages.add(project.findPageByEditIdx(16));
            }
        } else if (product.equals("layflat-portraitbook-lh")) {
            // editIdx 0 and 2 pair with each other; other pages stay alone.
            if (focusEditIdx == 0 || focusEditIdx == 2) {
                focusPages.add(project.findPageByEditIdx(0));
                focusPages.add(project.findPageByEditIdx(2));
            }
        } else if (product.equals("desk-calendar-s") || product.equals("wall-calendar")) {
            // Calendars pair the current page with one counted from the end of the sorted list:
            // the last, second to last or third to last, depending on product.
            focusPages.add(project.findPageByEditIdx(focusEditIdx));
            focusPages.add(pages.get(pages.size() - 1));
        } else if (product.equals("desk-calendar-landscape")) {
            focusPages.add(project.findPageByEditIdx(focusEditIdx));
            focusPages.add(pages.get(pages.size() - 2));
        } else if (product.equals("wooden-base-calendar")) {
            focusPages.add(project.findPageByEditIdx(focusEditIdx));
            focusPages.add(pages.get(pages.size() - 3));
        }
        if (focusPages.size() == 0)
            focusPages.add(curPage);
        return focusPages;
    }

    public static ArrayList<Page> getPreviewPages(ProjectEditor project, Page curPage) {
        ArrayList<Page> pages = project.getSortedPages(true);
        ArrayList<Page> previewPages = new ArrayList<>();
        String product = project.getProduct();

        // Products without a branch get an empty list; the branches that assign pages return the
        // list getSortedPages gave.
        if (product.equals("bunko") || product.equals("bunko-l") || product.equals("squarebook")
                || product.equals("layflat-squarebook-l") || product.equals("shashinbook-l") || product.equals("shashinbook-portrait-l")) {
            previewPages = pages;
        } else if (product.equals("flipbook") || product.equals("flipbook-square")) {
            // Flipbooks preview the editIdx 0 page and the last sorted page.
            previewPages.add(project.findPageByEditIdx(0));
            previewPages.add(pages.get(pages.size() - 1));
        } else if (product.equals("shashinbook") || product.equals("shashinbook-h")
                || product.equals("layflat-portraitbook-lh") || product.equals("classic-clothbound-portraitbook")) {
            previewPages = pages;
        } else if (product.equals("diary")) {
            previewPages.add(project.findPageByEditIdx(0));
            previewPages.add(project.findPageByEditIdx(1));
        } else if (product.equals("desk-calendar-s") || product.equals("wall-calendar")) {
            previewPages.add(pages.get(pages.size() - 1));
        } else if (product.equals("desk-calendar-landscape")) {
            previewPages.add(pages.get(pages.size() - 2));
        } else if (product.equals("wooden-base-calendar")) {
            previewPages.add(pages.get(pages.size() - 3));
        } else if (product.equals("notebook") || product.equals("notebook-l")) {
            previewPages.add(project.findPageByEditIdx(0));
        }
        return previewPages;
    }

    public static ArrayList<Page> getPrintPages(ProjectEditor project, Page curPage) {
        ArrayList<Page> pages = project.getSortedPages(true);
        ArrayList<Page> printPages = new ArrayList<>();

        int focusEditIdx = curPage.editIdx;
        String product = project.getProduct();

        // Bunko prints the editIdx 0 and 1 pages plus the last two sorted pages, so the sorted
        // list needs at least two entries.
        if (product.equals("bunko") || product.equals("bunko-l")) {
            printPages.add(project.findPageByEditIdx(0));
            printPages.add(project.findPageByEditIdx(1));
            printPages.add(pages.get(pages.size() - 2));
            printPages.add(pages.get(pages.size() - 1));
        } else if (product.equals("flipbook") || product.equals("flipbook-square")) {
            printPages = pages;
        } else if (product.equals("diary")) {
            // Diary prints the fourth, third and second pages from the end of the sorted list.
            printPages.add(pages.get(pages.size() - 4));
            printPages.add(pages.get(pages.size() - 3));
            printPages.add(pages.get(pages.size() - 2));
        } else if (product.equals("greeting-folded-card")) {
            // Greeting folded cards use getPages() unsorted; products without a branch get an
            // empty list.
            printPages = project.getPages();
        }
        return printPages;
    }
}
