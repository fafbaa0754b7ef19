/*
 * Loads the greeting-card theme catalog from JSON files under the app's "greeting-folded-card"
 * files directory, groups the themes into categories sorted newest first, and turns them into
 * editor menu and toolbar models. syncTheme hashes a theme's local image files and sends that
 * signature to the image API. Depending on the answer, it applies the theme at once or downloads
 * it through ImageDownloader first. applyCardTheme writes the theme ids into the ProjectEditor
 * singleton, applies styles, text defaults and the cover photo layout, then reports 1 to the
 * listener. ThumbnailTask fetches every theme thumbnail in the background into a shared thumbnail
 * folder that thumbnailPath and buildThemeMenu read from.
 */
package app.editor.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cyvetra.editor.TTCardThemePickerActivity;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.TextFrame;

import app.auth.StringResources;
import app.card.ProjectEditor;
import app.editor.page.DeviceUtils;
import app.editor.page.ImageDownloader;
import app.editor.page.PhotoPageUtils;
import app.listener.AccessoryTipListener;
import app.services.EditorServices;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardThemeLoader {
    /**
     * One entry from categories.json, holding the themes from themes.json whose categoryId equals
     * this entry's id.
     */
    public static class CardCategory {
        public Context context;
        public int categoryId;
        public String title;
        public ArrayList<TTCardThemePickerActivity.CardProduct> themes;

        /**
         * Private, so only loadCategories creates categories; optInt and optString give 0 and ""
         * for missing keys, and themes stays empty until loadCategoryThemes runs.
         */
        private CardCategory(Context context, JSONObject categoryJson) {
            this.context = context;
            this.categoryId = categoryJson.optInt("id");
            this.title = categoryJson.optString("title");
            this.themes = new ArrayList<>();
        }

        /**
         * Replaces the theme list by scanning the whole themes object, so each category walks
         * every theme; themes whose constructor throws or whose value is not an object are skipped
         * and never reach any category.
         */
        private void loadCategoryThemes(JSONObject themesJson) {
            themes = new ArrayList<>();

            Iterator i = themesJson.keys();
            while (i.hasNext()) {
                String key = (String) i.next();
                try {
                    JSONObject themeJson = themesJson.getJSONObject(key);
                    TTCardThemePickerActivity.CardProduct theme;
                    try {
                        theme = new TTCardThemePickerActivity.CardProduct(this.context, themeJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    // A theme whose categoryId matches no category in categories.json ends up in
                    // no list at all.
                    if (theme.categoryId == this.categoryId) {
                        themes.add(theme);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
            }

            // newest first
            Collections.sort(themes, new Comparator<TTCardThemePickerActivity.CardProduct>() {
                @Override
                public int compare(TTCardThemePickerActivity.CardProduct o1, TTCardThemePickerActivity.CardProduct o2) {
                    // A formatter is created per comparison rather than shared, since
                    // SimpleDateFormat keeps mutable parse state.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date1 = sdf.parse(o1.createdAt);
                        Date date2 = sdf.parse(o2.createdAt);

                        // A later date returns -1, so it sorts ahead and the list runs newest
                        // first.
                        if (date1.after(date2)) {
                            return -1;
                        } else if (date1.before(date2)) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } catch (ParseException e) {
                        // Reached when either text fails to parse; both failing compare equal, and
                        // a dated theme beats an undated one, e.g. o1 dated and o2 blank gives ok1
                        // true, ok2 false and -1.
                        boolean ok1 = isParseable(sdf, o1.createdAt);
                        boolean ok2 = isParseable(sdf, o2.createdAt);
                        return ok1 == ok2 ? 0 : (ok1 ? -1 : 1);
                    }
                }
            });
        }
    }

    /** Whether the date text parses with the given format; undated themes sort after dated ones. */
    public static boolean isParseable(SimpleDateFormat sdf, String s) {
        try {
            sdf.parse(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Only builds the path; whether the PNG exists is left to the caller.
     */
    public static String appearancePath(Context context, String appearanceId) {
        String parentPath = context.getFilesDir().getPath() + "/greeting-folded-card/";
        String appearancePath = parentPath + "img/" + appearanceId + "/appearance.png";
        return appearancePath;
    }

    /**
     * Returns an empty list whenever either file is missing, unreadable, not valid JSON or empty,
     * because readFileText yields "" for a missing file and parsing "" throws JSONException.
     */
    public static ArrayList<CardCategory> loadCategories(Context context) {
        ArrayList<CardCategory> categories = new ArrayList<CardCategory>();

        // get product category list
        String appRootPath = context.getFilesDir().getPath() + "/greeting-folded-card/";
        File fCategories = new File(appRootPath + "/categories.json");
        File fThemes = new File(appRootPath + "/themes.json");

        JSONArray catArray = null;
        JSONObject themeObject = null;

        try {
            catArray = new JSONArray(readFileText(fCategories));
            themeObject = new JSONObject(readFileText(fThemes));
        } catch (JSONException e) {
            e.printStackTrace();
            if (catArray != null) catArray.length();
            return categories;
        } catch (Throwable e) {
            if (catArray != null) catArray.length();
            return categories;
        }

        // With no categories or no themes at all there is nothing to group, so no categories are
        // returned, not even empty ones.
        if (catArray.length() <= 0) return categories;

        if (themeObject.length() <= 0) return categories;

        // load categories
        for (int ri = 0; ri < catArray.length(); ri++) {
            JSONObject catObj = catArray.optJSONObject(ri);
            CardCategory cat = new CardCategory(context, catObj);

            // load category themes
            cat.loadCategoryThemes(themeObject);

            // add new
            categories.add(cat);
        }

        return categories;
    }

    /**
     * Expects the project to have pages at edit index 0 and 1, which receive the first and second
     * layout ids; all ids are stored as strings.
     */
    public static void setCardFields(ProjectEditor project, TTCardThemePickerActivity.CardProduct theme) {
        project.setTheme(String.valueOf(theme.themeId));
        project.setAppearance(String.valueOf(theme.appearanceId));
        project.setStyle(String.valueOf(theme.styleId));

        project.setPageLayout(project.findPageByEditIdx(0), String.valueOf(theme.firstLayoutId));
        project.setPageLayout(project.findPageByEditIdx(1), String.valueOf(theme.secondLayoutId));
    }

    /**
     * Lines are appended without separators, which JSON parsing tolerates; a missing file or any
     * read error returns "" or whatever was read before the failure.
     */
    public static String readFileText(File f) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f.getAbsolutePath());
                BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line);
                }
                br.close();
            }
        } catch (IOException e) {
        } catch (Throwable e) {
        }

        return stringBuilder.toString();
    }

    /**
     * Reads themes.json and creates the thumbnail directory on the constructing thread, then
     * downloads in doInBackground and reports on the main thread in onPostExecute.
     */
    public static class ThumbnailTask extends AsyncTask {
        private Context appContext;
        private AccessoryTipListener callback;
        private String baseDir;
        private String thumbnailPath;
        File thumbnailDir;
        private JSONObject themesJson;

        public ThumbnailTask(Context context, AccessoryTipListener callback) {
            this.appContext = context;
            this.callback = callback;
            baseDir = appContext.getFilesDir().getPath() + "/greeting-folded-card/";
            thumbnailPath = baseDir + "thumbnail";
            thumbnailDir = new File(thumbnailPath);
            if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs();
            }

            loadThemesJson();
        }

        /**
         * Leaves themesJson null when the file is absent or invalid, which makes doInBackground
         * return at once.
         */
        private void loadThemesJson() {
            themesJson = null;
            File fThemes = new File(baseDir + "/themes.json");

            try {
                themesJson = new JSONObject(readFileText(fThemes));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            if (themesJson == null) return null;

            // Themes are fetched one after another; a bad entry or failed load is printed and the
            // loop moves on to the next key.
            Iterator i = themesJson.keys();
            while (i.hasNext()) {
                String key = (String) i.next();
                try {
                    JSONObject themeJson = themesJson.getJSONObject(key);
                    String themeName = themeJson.optString("theme");
                    String thumbnailUrl = themeJson.optString("thumbnail");
                    // original size
                    FutureTarget<Bitmap> futureTarget =
                            Glide.with(appContext)
                                    .asBitmap()
                                    .load(thumbnailUrl)
                                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    // Blocks the background thread until Glide finishes; a failed load surfaces as
                    // ExecutionException.
                    Bitmap thumbImg = futureTarget.get();
                    // The file is named after the theme's "theme" field, not its key.
                    if (thumbImg != null)
                        saveThumbnail(thumbnailPath, themeName, thumbImg);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Always reports 1, even when themes.json was missing or some downloads failed.
            callback.onResult(1);
        }
    }

    /**
     * Same directory ThumbnailTask writes into, so names must match what saveThumbnail used.
     */
    public static String thumbnailPath(Context context, String themeName) {
        return context.getFilesDir().getPath() + "/greeting-folded-card/thumbnail/" + themeName;
    }

    /**
     * Overwrites any existing file of that name; the quality value has no effect for lossless PNG,
     * and the stream is closed in finally whether or not compress succeeds.
     */
    private static void saveThumbnail(String path, String name, Bitmap bitmap) {
        if (AppUtils.isNullOrNullString(path)) return;

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(path + "/" + name);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void downloadTheme(Context context, TTCardThemePickerActivity.CardProduct theme, AccessoryTipListener callback) {
        // Only onComplete acts; start, progress and error callbacks do nothing here.
        new ImageDownloader(context, theme.themeId, theme.appearanceId, new ImageDownloader.DownloadListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(int resultCode, String resultMessage) {
                // Only resultCode 1 counts as success; every other code reports 0 to the listener.
                if (resultCode != 1) {
                    // The download failed, so the theme is not applied and the listener gets 0.
                    callback.onResult(0);
                } else {
                    applyCardTheme(context, theme, callback);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        }).execute();
    }

    /**
     * The order matters: ids and layouts are set first because styles, text defaults and photo
     * layout all read the project's pages and page layout.
     */
    private static void applyCardTheme(Context context, TTCardThemePickerActivity.CardProduct theme, AccessoryTipListener callback) {
        ProjectEditor project = ProjectEditor.getInstance();

        // set card fields
        CardThemeLoader.setCardFields(project, theme);

        //apply Styles
        applyStyles(context, project, theme);

        // apply templates
        applyTemplates(context, project, theme);

        // apply default project photo
        applyDefaultPhoto(context, project);

        // Runs after templates have filled default text values and before the listener hears of
        // success.
        project.clearStringOverrides();

        // Reports 1 to the listener after the steps above.
        callback.onResult(1);
    }

    /**
     * A missing or invalid templates file, or a missing page, only prints the error; the project
     * is still saved and dumped afterwards.
     */
    static public void applyTemplates(Context context, ProjectEditor project, TTCardThemePickerActivity.CardProduct theme) {
        try {

            // Covers the cover page at edit index 0 and the message page at edit index 1, each
            // with its own template id.
            String templatesText = PhotoPageUtils.readGreetingFile(context, "templates");
            JSONObject templates = new JSONObject(templatesText);

            Page pgCover = project.findPageByEditIdx(0);
            applyTextDefaults(pgCover, theme.firstTemplateId, templates);

            Page pgMsg = project.findPageByEditIdx(1);
            applyTextDefaults(pgMsg, theme.secondTemplateId, templates);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // save
        project.saveProjectFile();
        project.saveTempProject();
        project.dumpProject();
    }

    /**
     * For each text frame, the first "textframe" entry whose textName matches the frame name
     * case-insensitively sets both value and value_textData; frames with no match keep their text,
     * and a missing template changes nothing.
     */
    static private void applyTextDefaults(Page page, int templateId, JSONObject templates) {
        JSONArray textFrames = null;
        JSONObject template = null;
        try {
            template = templates.getJSONObject(String.valueOf(templateId));
            textFrames = template.getJSONArray("textframe");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (textFrames != null) {
            if (page.texts != null && page.texts.size() > 0) {
                for (TextFrame tf : page.texts) {
                    for (int ti = 0; ti < textFrames.length(); ti++) {
                        try {
                            JSONObject frameDefault = textFrames.getJSONObject(ti);
                            String textName = frameDefault.getString("textName");
                            if (textName.equalsIgnoreCase(tf.name)) {
                                tf.value_textData = tf.value = frameDefault.getString("defaultValue");
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whatever BitmapUtils.loadBitmap gives for the inside_up.png path of that appearance.
     */
    public static Bitmap loadInsideBitmap(Context context, String appearanceId) {
        String path = context.getFilesDir().getPath() + "/greeting-folded-card/img/" + appearanceId + "/inside_up.png";
        return BitmapUtils.loadBitmap(context, path);
    }

    /**
     * Groups mirror categories and items mirror each category's themes in the same order, so
     * selectedGroup and selectedItem index straight into them.
     */
    public static TTEditorMainActivityV2.ThemeMenu buildThemeMenu(Context context, String projectStyleId, ArrayList<CardThemeLoader.CardCategory> categories) {
        TTEditorMainActivityV2.ThemeMenu tm = new TTEditorMainActivityV2.ThemeMenu();
        tm.key = "card_style";
        tm.enabled = true;

        for (int ci = 0; ci < categories.size(); ci++) {
            TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup cat = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();
            CardCategory category = categories.get(ci);
            cat.title = category.title;

            for (int ti = 0; ti < category.themes.size(); ti++) {
                String themeId = String.valueOf(category.themes.get(ti).themeId);
                TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem item = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();

                // Each match overwrites the selection, so the last match wins; e.g. a match at
                // category 1, theme 3 sets group 1 and item 3, and with no match both fields keep
                // their defaults.
                if (projectStyleId.equals(themeId)) {
                    tm.selectedGroup = ci;
                    tm.selectedItem = ti;
                }

                // The thumbnail path uses the numeric theme id as the file name.
                item.imagePath = thumbnailPath(context, themeId);
                cat.items.add(item);
            }
            tm.groups.add(cat);
        }

        return tm;
    }

    /**
     * Yields four items in order: photo, text, a separator (viewType 2) and the card-style item
     * (viewType 1).
     */
    public static ArrayList<TTEditorMainActivityV2.ToolbarItem> buildToolbarItems(Context context, ProjectEditor project) {
        ArrayList<TTEditorMainActivityV2.ToolbarItem> toolbarItems = new ArrayList<TTEditorMainActivityV2.ToolbarItem>();

        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.key = "photo";
        item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_photo);
        toolbarItems.add(item);

        item = new TTEditorMainActivityV2.ToolbarItem();
        item.key = "text";
        item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_text);
        toolbarItems.add(item);

        // separator
        item = new TTEditorMainActivityV2.ToolbarItem();
        item.viewType = 2;
        toolbarItems.add(item);

        // card style
        item = buildCardStyleItem(context, project.getTheme());
        toolbarItems.add(item);

        return toolbarItems;
    }

    public static TTEditorMainActivityV2.ToolbarItem buildCardStyleItem(Context context, String theme) {
        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.viewType = 1;
        item.key = "card_style";
        item.type = "card_style";
        // The project's theme id is passed in as the appearance id, so the preview path is
        // img/<theme>/appearance.png.
        item.value = CardThemeLoader.appearancePath(context, theme);
        item.enabled = true;

        return item;
    }

    /**
     * For each page, page-wide font colour and family come first from styles[styleId][page.type],
     * then per-frame overrides from keys "text1", "text2" and so on.
     */
    public static void applyStyles(Context context, ProjectEditor project, TTCardThemePickerActivity.CardProduct theme) {
        for (Page page : project.getPages()) {
            try {

                // The styles file is loaded again on each pass of the loop; a missing style for
                // this page type leaves style null, which the catch blocks below absorb.
                JSONObject style = PhotoPageUtils.loadGreetingJson(context, "styles").optJSONObject(String.valueOf(theme.styleId)).optJSONObject(page.type);
                try {
                    String globalFontColor = style.optString("fontColor");
                    String globalFontFamily = style.optString("fontFamily");
                    for (TextFrame f : page.texts) {
                        f.setFontColor(globalFontColor);
                        f.fontFamily = globalFontFamily;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (TextFrame f : page.texts) {
                    try {
                        // Frame idx is zero-based while style keys start at 1, e.g. idx 0 reads
                        // "text1".
                        String t = "text" + (f.idx + 1);
                        JSONObject textStyle = style.getJSONObject(t);
                        if (textStyle != null) {
                            String fontColor = textStyle.optString("fontColor");
                            // Only non-empty per-frame values override, so a frame style giving
                            // only a colour keeps the page-wide font family.
                            if (!AppUtils.isNullOrNullString(fontColor)) {
                                f.setFontColor(fontColor);
                            }
                            String fontFamily = textStyle.optString("fontFamily");
                            if (!AppUtils.isNullOrNullString(fontFamily)) {
                                f.fontFamily = fontFamily;
                            }
                        }
                    } catch (Exception pe) {
                        // no own style for this text frame
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lays out only the first photo of the cover page, and only when its absolute path is
     * non-empty; requires a page at edit index 0.
     */
    public static void applyDefaultPhoto(Context context, ProjectEditor project) {
        // set project photo
        Page page = project.findPageByEditIdx(0);
        if (page.photos != null && page.photos.size() >= 1) {
            String imgPath = page.photos.get(0).getAbsolutePhotoPath(context);
            if (!AppUtils.isEmpty(imgPath))
                PhotoPageUtils.layoutPhotoFrameAt(context, project.getProduct(), page.photos.get(0), project.getPageLayout(page));
        }
    }


    /**
     * Must run with an Activity because the API result is delivered through an ActivityAction; the
     * listener later receives 1 on apply or 0 on a failed download.
     */
    public static void syncTheme(Activity activity, TTCardThemePickerActivity.CardProduct theme, AccessoryTipListener accessoryTipListener) {


        // get theme dir
        File fThemeDir = new File(activity.getFilesDir().getPath() + "/greeting-folded-card/img/" + theme.themeId);
        // Creating the directory first means listFiles returns an empty array for a new theme, so
        // the signature is the hash of an empty string.
        if (!fThemeDir.exists()) {
            fThemeDir.mkdirs();
        }

        // sync theme status
        // get theme signature
        StringBuffer sigBuf = new StringBuffer();
        File[] files = fThemeDir.listFiles();
        // Sorting by path keeps the signature stable whatever order the file system lists files
        // in; appearance.png is left out of the hash.
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().equals("appearance.png")) continue;
            String md5 = DeviceUtils.md5OfFile(f);
            sigBuf.append(md5);
        }

        String signature = PhotoPageUtils.md5(sigBuf.toString());

        EditorServices.imageApi.requestThemesBySize(theme.themeId, signature, new EditorServices.ActivityAction(activity) {
            @Override
            public void perform(int status, String message, String arg) {
                boolean isDownloadNeeded = false;

                if (status == 1) {
                    File fAppearance = new File(activity.getFilesDir().getPath() + "/greeting-folded-card/img/" + theme.themeId + "/appearance.png");
                    // Status 1 leads to a download only when appearance.png is missing or empty;
                    // otherwise the theme is applied directly.
                    if (!fAppearance.exists() || fAppearance.length() <= 0) isDownloadNeeded = true;
                    else applyCardTheme(activity, theme, accessoryTipListener);
                } else {
                    // Any other status, including errors, falls back to a full download.
                    isDownloadNeeded = true;
                }

                if (isDownloadNeeded) {
                    downloadTheme(activity, theme, accessoryTipListener);
                }
            }
        });
    }

}
