/*
 * Reads saved project data with SQL queries and turns each result row into string maps. One shared
 * instance keeps the Context passed on the first getInstance call. Every query method gets a
 * database helper for that context, reads its cursor, then closes both the cursor and the database
 * before returning. When no row matches, a method returns an empty list, an empty string or null
 * depending on which method it is, so callers must check for the matching case.
 */
package app.project;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectRepository {

    /**
     * Set only by the constructor, so every query runs against the Context given on the first
     * getInstance call.
     */
    private Context context;

    private static ProjectRepository instance = null;

    private ProjectRepository(Context context) {
        this.context = context;
    }

    /**
     * Creates the single instance on first use; the context argument matters only while no
     * instance exists yet.
     */
    public static ProjectRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectRepository(context);
        }

        return instance;
    }


    /**
     * 專案總數
     */
    public int getProjectCount() {
        // Counts projects by selecting just ProjectId and taking the cursor's row count, so an
        // empty table gives 0.
        Cursor c = ProjectDbHelper.getInstance(context).query("SELECT ProjectId FROM ProjectInfo;");
        int count = c.getCount();

        c.close();
        ProjectDbHelper.getInstance(context).closeDatabase();

        return count;
    }

    /**
     * 回傳指定版型欄位內容
     */
    public String getLayoutField(String layoutId, String field) {
        // Returned unchanged when no LayoutInfo row matches; otherwise only the first matching row
        // is read.
        String result = "";
        // The field name is pasted into the select list and looked up again on the cursor, so it
        // must be a real LayoutInfo column.
        String sql = "SELECT " + field + " FROM LayoutInfo " +
                "WHERE LayoutId=" + layoutId + ";";
        Cursor c = AppDatabase.getInstance(context).query(sql);
        if (c.getCount() != 0) {
            c.moveToFirst();
            result = c.getString(c.getColumnIndex(field));
        }

        c.close();
        AppDatabase.getInstance(context).close();

        return result;
    }

    /**
     * 根據 ProjectId 回傳所有頁面資料
     */
    public ArrayList<HashMap<String, String>> getBookPages(final String projectId) {
        // Returned even when the project has no pages, so callers get an empty list rather than
        // null.
        ArrayList<HashMap<String, String>> array = new ArrayList<>();
        HashMap<String, String> pageItem = null;

        String sql = "SELECT * FROM MyBook WHERE ProjectId='" + projectId + "';";
        Cursor c = ProjectDbHelper.getInstance(context).query(sql);

        if (c.getCount() != 0) {
            // The cursor starts before the first row, so it is moved onto it before reading, then
            // advanced once per pass for exactly getCount() passes.
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                pageItem = new HashMap<>();
                // Every column, numeric ones included, is stored as a String; TemplateExporter
                // parses OffsetX, RatioWidth, Rotate and the others back into numbers.
                pageItem.put("PageIndex", c.getString(c.getColumnIndex("PageIndex")));
                pageItem.put("PhotoPath", c.getString(c.getColumnIndex("PhotoPath")));
                pageItem.put("LayoutId", c.getString(c.getColumnIndex("LayoutId")));
                pageItem.put("OffsetX", c.getString(c.getColumnIndex("OffsetX")));
                pageItem.put("OffsetY", c.getString(c.getColumnIndex("OffsetY")));
                pageItem.put("RatioWidth", c.getString(c.getColumnIndex("RatioWidth")));
                pageItem.put("RatioHeight", c.getString(c.getColumnIndex("RatioHeight")));
                pageItem.put("PhotoRatio", c.getString(c.getColumnIndex("PhotoRatio")));
                pageItem.put("EditRatio", c.getString(c.getColumnIndex("EditRatio")));
                pageItem.put("DesText", c.getString(c.getColumnIndex("DesText")));
                pageItem.put("Frame", c.getString(c.getColumnIndex("Frame")));
                pageItem.put("PreviewFile", c.getString(c.getColumnIndex("PreviewFile")));
                pageItem.put("Rotate", c.getString(c.getColumnIndex("Rotate")));
                array.add(pageItem);
                c.moveToNext();
            }
        }

        c.close();
        ProjectDbHelper.getInstance(context).closeDatabase();
        return array;
    }

    /**
     * 取得指定專案檔資訊
     *
     * @param projectId 專案 id
     */
    public HashMap<String, String> getProjectInfo(String projectId) {
        // Stays null when no project has this id, so callers must handle a null map.
        HashMap<String, String> result = null;
        String sql = "SELECT * FROM ProjectInfo " +
                "WHERE ProjectId='" + projectId + "';";
        Cursor c = ProjectDbHelper.getInstance(context).query(sql);
        if (c.getCount() != 0) {
            result = new HashMap<>();
            c.moveToFirst();
            // Only the first matching row is copied, and only these nine columns.
            result.put("ProjectId", c.getString(c.getColumnIndex("ProjectId")));
            result.put("ProductName", c.getString(c.getColumnIndex("ProductName")));
            result.put("ProjectName", c.getString(c.getColumnIndex("ProjectName")));
            result.put("VacationFormat", c.getString(c.getColumnIndex("VacationFormat")));
            result.put("FolderName", c.getString(c.getColumnIndex("FolderName")));
            result.put("PreviewFileName", c.getString(c.getColumnIndex("PreviewFileName")));
            result.put("StartMonth", c.getString(c.getColumnIndex("StartMonth")));
            result.put("Permalink", c.getString(c.getColumnIndex("Permalink")));
            result.put("CreateDate", c.getString(c.getColumnIndex("CreateDate")));
        }
        c.close();
        ProjectDbHelper.getInstance(context).closeDatabase();
        return result;
    }

    /**
     * 取得所有專案資訊
     */
    public ArrayList<HashMap<String, String>> getAllProjects() {
        // Empty rather than null when there are no projects; ordering by _id descending puts the
        // highest _id first, and only five columns are fetched.
        ArrayList<HashMap<String, String>> projects = new ArrayList<>();
        HashMap<String, String> item;
        Cursor c = ProjectDbHelper.getInstance(context).query("SELECT ProjectId, ProjectName, ProductName, FolderName, PreviewFileName FROM ProjectInfo ORDER BY _id DESC;");
        if (c.getCount() != 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                item = new HashMap<>();
                item.put("ProjectId", c.getString(c.getColumnIndex("ProjectId")));
                item.put("ProductName", c.getString(c.getColumnIndex("ProductName")));
                item.put("ProjectName", c.getString(c.getColumnIndex("ProjectName")));
                item.put("FolderName", c.getString(c.getColumnIndex("FolderName")));
                item.put("PreviewFileName", c.getString(c.getColumnIndex("PreviewFileName")));
                projects.add(item);
                c.moveToNext();
            }
        }

        c.close();
        ProjectDbHelper.getInstance(context).closeDatabase();
        return projects;
    }
}
