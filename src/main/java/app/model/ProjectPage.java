/*
 * Page record of a project. The cursor constructor overwrites all four defaults, so id -1,
 * pageIndex -1 and empty strings remain only on objects built with no arguments.
 */
package app.model;

import android.database.Cursor;

public class ProjectPage {
    public int id;
    public String projectId;
    public int pageIndex;
    public String file;

    public ProjectPage() {
        this.id = -1;
        this.projectId = "";
        this.pageIndex = -1;
        this.file = "";
    }

    /**
     * 从游标中解析出ProjectPage对象
     * @param cursor
     */
    public ProjectPage(Cursor cursor) {
        this();
        this.id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.projectId = cursor.getString(cursor.getColumnIndex("project_id"));
        this.pageIndex = cursor.getInt(cursor.getColumnIndex("page_idx"));
        this.file = cursor.getString(cursor.getColumnIndex("file"));
    }
}
