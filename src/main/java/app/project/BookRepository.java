package app.project;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Queries on the V2 project and V2 template databases. No context is held, so each method takes
 * its own. Each call closes its cursor and database before it returns.
 */
public class BookRepository {

    private static BookRepository instance = null;

    private BookRepository() {
    }

    /**
     * The caller must have moved c to the first row. Exactly getCount() rows are read, advancing
     * once per row, and every listed column must exist in the result.
     */
    private void fillProjectList(ArrayList<HashMap<String, String>> list, Cursor c) {
        for (int i = 0; i < c.getCount(); i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("ProjectId", c.getString(c.getColumnIndex("ProjectId")));
            item.put("Permalink", c.getString(c.getColumnIndex("Permalink")));
            item.put("ProjectName", c.getString(c.getColumnIndex("ProjectName")));
            item.put("ProductName", c.getString(c.getColumnIndex("ProductName")));
            item.put("CreateDate", c.getString(c.getColumnIndex("CreateDate")));
            item.put("FolderName", c.getString(c.getColumnIndex("FolderName")));
            item.put("AppVersion", c.getString(c.getColumnIndex("AppVersion")));
            item.put("Device", c.getString(c.getColumnIndex("Device")));
            item.put("ProjectSubTitle", c.getString(c.getColumnIndex("ProjectSubTitle")));
            item.put("Author", c.getString(c.getColumnIndex("Author")));
            list.add(item);
            c.moveToNext();
        }
    }

    /**
     * Lazy singleton. The instance holds no state, so sharing it across callers carries nothing
     * over between calls.
     */
    public static BookRepository getInstance() {
        if (instance == null) {
            instance = new BookRepository();
        }

        return instance;
    }

    /**
     * 取得所有專案資訊
     *
     * @param context Main context
     * @return ArrayList of HashMap(ProjectId, Permalink, ProjectName, ProductName, CreateDate, FolderName, AppVersion, Device, ProjectSubTitle, Author)
     */
    public ArrayList<HashMap<String, String>> getAllProjects(Context context) {
        // Returns null, not an empty list, when ProjectInfo is empty, so callers must check for
        // null. Rows are oldest first by _id, the reverse of ProjectRepository.getAllProjects.
        ArrayList<HashMap<String, String>> list = null;
        String sql = "SELECT * FROM ProjectInfo ORDER BY \"_id\" ASC;";
        Cursor c = ProjectV2DbHelper.getInstance(context).query(sql);

        if (c.getCount() > 0) {
            list = new ArrayList<>();
            c.moveToFirst();
            fillProjectList(list, c);
        }
        c.close();
        ProjectV2DbHelper.getInstance(context).closeDatabase();

        return list;
    }

    /**
     * 回傳 frame 名稱
     *
     * @param context Main context
     * @param frameId Frame Id
     * @return Frame name ('' if error frame id)
     */
    public String getFrameName(Context context, String frameId) {
        // Stays "" when the frame id matches no row.
        String frameName = "";
        String sql = "SELECT FrameName FROM Frame WHERE FrameId='" + frameId + "';";
        Cursor c = AppV2Database.getInstance(context).query(sql);

        if (c.getCount() != 0) {
            c.moveToFirst();
            frameName = c.getString(c.getColumnIndex("FrameName"));
        }

        c.close();
        AppV2Database.getInstance(context).closeDatabase();

        return frameName;
    }

    /**
     * 回傳指定版型 field 內容
     *
     * @param context  Main context
     * @param layoutId 版型 id
     * @param field    欲查詢的 field
     * @return Layout field value ('' if error)
     */
    public String getLayoutField(Context context, String layoutId, String field) {
        // Unlike ProjectRepository.getLayoutField, layoutId is quoted here. field must be a bare
        // column name because it is also used to find the result column. Returns "" when there is
        // no match.
        String value = "";
        String sql = "SELECT " + field + " FROM LayoutInfo  WHERE LayoutId='" + layoutId + "';";
        Cursor c = AppV2Database.getInstance(context).query(sql);

        if (c.getCount() > 0) {
            c.moveToFirst();
            value = c.getString(c.getColumnIndex(field));
        }
        c.close();
        AppV2Database.getInstance(context).closeDatabase();

        return value;
    }

    /**
     * 回傳某頁指定 field 內容
     *
     * @param context   Main context
     * @param projectId 專案 id
     * @param pageIndex 頁碼
     * @param field     欲查詢的 field
     * @return Page field value ('' if error)
     */
    public String getPageField(Context context, String projectId, int pageIndex, String field) {
        // pageIndex goes in unquoted as a number. Returns "" when no page matches, and only the
        // first row counts if several do.
        String value = "";
        String sql = "SELECT " + field + " FROM MyBook" +
                " WHERE ProjectId='" + projectId + "' " +
                " AND PageIndex=" + pageIndex + ";";
        Cursor c = ProjectV2DbHelper.getInstance(context).query(sql);

        if (c.getCount() > 0) {
            c.moveToFirst();
            value = c.getString(c.getColumnIndex(field));
        }
        c.close();
        ProjectV2DbHelper.getInstance(context).closeDatabase();

        return value;
    }

    /**
     * 回傳指定頁面 id
     *
     * @param context   Main context
     * @param projectId 專案 id
     * @param pageIndex 頁碼
     * @return Page id ('' if error)
     */
    public String getPageId(Context context, String projectId, int pageIndex) {
        // Empty string when the project has no page at that index.
        return getPageField(context, projectId, pageIndex, "PageId");
    }

    /**
     * 回傳指定頁面 LayoutId
     *
     * @param context   Main context
     * @param projectId 專案 id
     * @param pageIndex 頁碼
     * @return Page layout id ('' if error)
     */
    public String getPageLayoutId(Context context, String projectId, int pageIndex) {
        return getPageField(context, projectId, pageIndex, "LayoutId");
    }

    /**
     * 回傳某頁面當中的 photo 資訊
     *
     * @param context Main context
     * @param pageId  頁面 id
     * @return HashMap (PhotoIndex, PhotoPath, OffsetX, OffsetY, WidthRatio, HeightRatio, PhotoRatio, EditRatio, Rotate, Effect)
     */
    public HashMap<String, Object> getPhotoItem(Context context, String pageId) {
        // Null when the page has no photo row. Only the first PhotoItem row is read. PhotoIndex
        // and Rotate come back as Integer and the ratios and offsets as Float, so callers must
        // cast to match.
        HashMap<String, Object> pos = null;
        String sql = "SELECT * FROM PhotoItem WHERE PageId='" + pageId + "' ;";
        Cursor c = ProjectV2DbHelper.getInstance(context).query(sql);

        if (c.getCount() > 0) {
            c.moveToFirst();
            pos = new HashMap<>();
            pos.put("PhotoIndex", c.getInt(c.getColumnIndex("PhotoIndex")));
            pos.put("PhotoPath", c.getString(c.getColumnIndex("PhotoPath")));
            pos.put("OffsetX", c.getFloat(c.getColumnIndex("OffsetX")));
            pos.put("OffsetY", c.getFloat(c.getColumnIndex("OffsetY")));
            pos.put("WidthRatio", c.getFloat(c.getColumnIndex("WidthRatio")));
            pos.put("HeightRatio", c.getFloat(c.getColumnIndex("HeightRatio")));
            pos.put("PhotoRatio", c.getFloat(c.getColumnIndex("PhotoRatio")));
            pos.put("EditRatio", c.getFloat(c.getColumnIndex("EditRatio")));
            pos.put("Rotate", c.getInt(c.getColumnIndex("Rotate")));
            pos.put("Effect", c.getString(c.getColumnIndex("Effect")));
        }
        c.close();
        ProjectV2DbHelper.getInstance(context).closeDatabase();
        return pos;
    }

    /**
     * 回傳指定版型 PhotoFrame 裡對應欄位的內容
     *
     * @param context    Main context
     * @param layoutId   版型 id
     * @param photoIndex Photo 框的 index 值
     * @param field      欲查詢的欄位
     * @return Photo Frame field value (null if error)
     */
    public String getPhotoItemField(Context context, String layoutId, int photoIndex, String field) {
        // Unlike its sibling getters, this returns null, not "", when nothing matches. It reads
        // the template database's PhotoItem, keyed by LayoutId and PhotoIndex, not the project
        // PhotoItem keyed by PageId.
        String value = null;
        String sql = "SELECT " + field + " FROM PhotoItem" +
                " WHERE LayoutId='" + layoutId + "'" +
                " AND PhotoIndex=" + photoIndex + ";";
        Cursor c = AppV2Database.getInstance(context).query(sql);

        if (c.getCount() > 0) {
            c.moveToFirst();
            value = c.getString(c.getColumnIndex(field));
        }

        c.close();
        AppV2Database.getInstance(context).closeDatabase();
        return value;
    }

    /**
     * 回傳指定專案 field 內容
     *
     * @param context   Main context
     * @param projectId 專案 id
     * @param field     欲查詢的 field
     * @return Project field value ('' if error)
     */
    public String getProjectField(Context context, String projectId, String field) {
        // Returns "" when the project id matches no row.
        String value = "";
        String sql = "SELECT " + field + " FROM ProjectInfo " +
                "WHERE ProjectId='" + projectId + "';";
        Cursor c = ProjectV2DbHelper.getInstance(context).query(sql);
        if (c.getCount() > 0) {
            c.moveToFirst();
            value = c.getString(c.getColumnIndex(field));
        }
        c.close();
        ProjectV2DbHelper.getInstance(context).closeDatabase();

        return value;
    }


    /**
     * 回傳指定專案下的所有特殊欄位
     *
     * @param context   Main context
     * @param projectId 專案 id
     * @return HashMap (Key:SF_Name, Value:SF_Value)
     */
    public HashMap<String, String> getSpecialFields(Context context, String projectId) {
        // Null when the project has no special fields. If an SF_Name repeats, the value read last
        // wins.
        HashMap<String, String> specialFields = null;
        String sql = "SELECT SF_Name,SF_Value FROM SpecialField WHERE ProjectId='" + projectId + "';";
        Cursor c = ProjectV2DbHelper.getInstance(context).query(sql);
        if (c.getCount() > 0) {
            specialFields = new HashMap<>();
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                specialFields.put(c.getString(c.getColumnIndex("SF_Name")), c.getString(c.getColumnIndex("SF_Value")));
                c.moveToNext();
            }
        }
        c.close();
        ProjectV2DbHelper.getInstance(context).closeDatabase();
        return specialFields;
    }

    /**
     * 回傳指定頁面 TextValue
     *
     * @param context   Main context
     * @param pageId    頁面 id
     * @param textIndex Text 框的 index 值
     */
    public String getTextValue(Context context, String pageId, int textIndex) {
        // Returns "" when the page has no text item at that index.
        String textValue = "";

        String sql = "SELECT TextValue FROM TextItem " +
                "WHERE PageId='" + pageId + "'" +
                "AND TextIndex=" + textIndex + ";";
        Cursor c = ProjectV2DbHelper.getInstance(context).query(sql);
        if (c.getCount() > 0) {
            c.moveToFirst();
            textValue = c.getString(c.getColumnIndex("TextValue"));
        }

        c.close();
        ProjectV2DbHelper.getInstance(context).closeDatabase();

        return textValue;
    }
}
