/*
 * Copies projects out of two older SQLite files, project.db and projectV2.db, into the storage
 * written by ProjectSaver, with the work done on an AsyncTask background thread. The constructor
 * checks for either file and, if one exists, shows a progress dialog from the calling thread.
 * doInBackground then builds a ProjectEditor for each legacy row under a fresh id, saves its info,
 * XML and first-page preview, and renames each processed file so a later run finds nothing.
 * onPostExecute dismisses the dialog and calls the listener. Exceptions while building or saving a
 * single project are logged to Crashlytics and the loop moves on.
 */
package app.project;

import android.app.Application;
import app.util.ResourceUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.card.ProjectEditor;
import app.project2.ProjectSaver;
import app.render.PagePreviewRenderer;
import app.sticker.Page2;
import app.util2.AnimationUtils2;

import com.cyvetra.android.design.progress.TTProgressLoading;
import com.cyvetra.editor.templates.item.Page;

import hd.tintint.l.android.R;
import hd.tintint.l.android.database.DBAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Migrates projects from the old project databases into the current project storage.
 */
public class ProjectMigrationTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Called from onPostExecute after doInBackground returns, whether or not any project was
	 * migrated.
	 */
	public interface OnMigrationFinishedListener {
		void onFinished();
	}

	private FragmentActivity activity;
	private DBAgent dbAgent;
	/**
	 * Starts true; only the constructor clears it, when neither legacy file exists, and
	 * doInBackground then skips all work.
	 */
	private boolean migrationPending = true;
	private ProjectSaver projectWriter;
	private TTProgressLoading progressDialog;
	private OnMigrationFinishedListener listener;
	
	public ProjectMigrationTask(Application application, FragmentActivity activity, OnMigrationFinishedListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.dbAgent = DBAgent.getInstance(activity);
		this.projectWriter = new ProjectSaver(activity);

		if (!this.migrationPending)
			return;
		
		File v1DbFile = activity.getDatabasePath("project.db");
		File v2DbFile = activity.getDatabasePath("projectV2.db");
		
		// With neither file present no dialog is created, so progressDialog stays null;
		// onPostExecute checks for null before dismissing.
		if (!v1DbFile.exists() && !v2DbFile.exists()) {
			this.migrationPending = false;
			return;
		}

		progressDialog = TTProgressLoading.show(
				activity, 
				activity.getString(R.string.sync_project_data),
				false
			);
	}

	/**
	 * Returns true only for a fixed set of eleven numeric ids. Any string that Integer.parseInt
	 * rejects, null included, gives false instead of throwing.
	 */
	protected static boolean isLegacyTemplateId(String productId)
	{
		int id;
		try {
			id = Integer.parseInt(productId);
		}
		catch (Exception e)	{
			return false;
		}

		return (id == 3542 || id == 3544 || id == 3547 || id == 3549 || id == 3552 || 
	            id == 3554 || id == 3562 || id == 3650 || id == 3651 || id == 3756 || id == 3757);
	}

	/**
	 * Matches by prefix and returns -1 if nothing matches. "postcard_lite" is tested before
	 * "postcard" because every postcard_lite name also starts with postcard; in the other order it
	 * would get the plain postcard resource.
	 */
	private static int getLayoutResource(String layoutName) {
		if (layoutName.startsWith("squarebook"))
			return R.raw.squarebook_layouts;
		if (layoutName.startsWith("snapcard"))
			return R.raw.snapcard4android_layouts;
		if (layoutName.startsWith("frame"))
			return R.raw.framed_prints_15s_layouts;
		if (layoutName.startsWith("postcard_lite"))
			return R.raw.postcard_lite_layouts;
		if (layoutName.startsWith("postcard"))
			return R.raw.postcard_layouts;
		if (layoutName.startsWith("desk_calendar"))
			return R.raw.desk_calendar_layouts;
		if (layoutName.startsWith("flipbook"))
			return R.raw.flipbook_layouts;
		return -1;
	}

	/**
	 * Draws random 8-character ids until dbAgent reports no row for one (row id <= 0). The loop
	 * has no attempt limit.
	 */
	private String newUniqueProjectId()
	{
		while (true) {
			String pid = ResourceUtils.generateId(8);
			if (dbAgent.findProjectRowId(pid) <= 0)
				return pid;
		}
	}

	/**
	 * Uses the same prefix order as getLayoutResource, for template resources, and returns -1 if
	 * no prefix matches.
	 */
	private static int getTemplateResource(String templateName) {
		if (templateName.startsWith("squarebook"))
			return R.raw.squarebook_template;
		if (templateName.startsWith("snapcard"))
			return R.raw.snapcard4android_template;
		if (templateName.startsWith("frame"))
			return R.raw.framed_prints_15s_template;
		if (templateName.startsWith("postcard_lite"))
			return R.raw.postcard_lite_template;
		if (templateName.startsWith("postcard"))
			return R.raw.postcard_template;
		if (templateName.startsWith("desk_calendar"))
			return R.raw.desk_calendar_template;
		if (templateName.startsWith("flipbook"))
			return R.raw.flipbook_template;
		return -1;
	}

	/**
	 * The suffix picks the lookup. For example, "postcard_lite_template" goes through
	 * getTemplateResource and yields R.raw.postcard_lite_template. A name with neither suffix is
	 * looked up by name in the raw folder. The whole resource is decoded as UTF-8 in 1024-char
	 * chunks.
	 */
	public static String readRawResourceText(Context context, String resourceName) throws IOException {
		// based on whether "_template" or "_layouts", fetch the respective resource id
		int resId = -1;
		if (resourceName.endsWith("_template"))
			resId = getTemplateResource(resourceName);
		else if (resourceName.endsWith("_layouts"))
			resId = getLayoutResource(resourceName);
		else
			resId = ResourceUtils.getResourceId(context, resourceName, "raw");
		// A -1 from the prefix tables reaches openRawResource unchanged, and openRawResource
		// throws Resources.NotFoundException for an id it cannot find.
		InputStream inputStream = context.getResources().openRawResource(resId);
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(
					new InputStreamReader(inputStream, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			// Runs even if reading throws, so the raw stream is released before the exception
			// leaves the method.
			inputStream.close();
		}
		return writer.toString();
	}

	/**
	 * Writes the editor's XML under pid, then renders the page whose edit index is 0 and stores
	 * that bitmap under editor.getPid(). The XML and preview therefore share an id only when pid
	 * equals editor.getPid(). The bitmap is recycled once addPageImage returns.
	 */
	private void savePreview(String pid, ProjectEditor editor) {
		// save project
		projectWriter.saveRawData(pid, editor.toXmlString());

		// render the preview of the first page
		Page p = editor.findPageByEditIdx(0);
		Page2 p2 = editor.getPageLayout(p);
		Bitmap b = PagePreviewRenderer.drawPreview(activity, editor.getTemplate(), p, p2, editor.getProductBase(), Bitmap.Config.ARGB_8888, 4);
		// save preview
		projectWriter.addPageImage(editor.getPid(), p.editIdx, b);
		b.recycle();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The constructor found no legacy file, so there is nothing to do.
		if (!migrationPending)
			return null;

		File v1DbFile = activity.getDatabasePath("project.db");
		if (v1DbFile.exists()) {
			ProjectRepository v1Repository = ProjectRepository.getInstance(activity);
			ArrayList<HashMap<String, String>> v1Projects = v1Repository.getAllProjects();

			// Walks the rows from the last index down to 0. For example, a count of 3 gives i = 2,
			// 1, 0. The start comes from getProjectCount(), not the list size, so the two must
			// agree. A null or empty list starts at -1 and the body never runs.
			for (int i = (v1Projects == null || v1Projects.size() <= 0) ? -1 : v1Repository.getProjectCount()-1; i >= 0; i --)
			{
				HashMap<String, String> project = v1Projects.get(i);
				// A fresh id is drawn for each row before building, so a row that fails to build
				// just leaves its id unused.
				String pid = newUniqueProjectId();

				ProjectEditor editor;
				try {
					// A build or dump failure skips the row entirely; nothing is written for it.
					editor = TemplateExporter.buildTemplate(activity, pid, v1Repository, project);
					editor.dumpProject();
				} catch (Exception e) {
					com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.toString());
					continue;
				}
				
				// Saving has its own try block, so project info already written stays in place if
				// the preview step then fails.
				try {
					HashMap<String, String> v1Project = v1Repository.getProjectInfo(project.get("ProjectId"));

					// Underscores in ProductName become hyphens, e.g. "square_book" becomes
					// "square-book". A missing ProductName throws NullPointerException, which the
					// catch below logs.
					projectWriter.saveProjectInfo(pid, v1Project.get("Permalink"),
							v1Project.get("ProductName").replaceAll("_", "-"), v1Project.get("ProjectName"),
							"", "", v1Project.get("CreateDate"),
							"1.0.4", v1Project.get("Device"), 100, "", "0.0.9");

					savePreview(pid, editor);

				} catch (Exception e) {
					com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.toString());
				}
			}

			// rename database to not activate migration again
			v1DbFile.renameTo(new File(v1DbFile.getParent()+"/bak_project.db"));
		}

		// The v2 file is checked on its own, whether or not the v1 pass ran in this same call.
		File v2DbFile = activity.getDatabasePath("projectV2.db");
		if (v2DbFile.exists()) {
			BookRepository v2Repository = BookRepository.getInstance();
			ArrayList<HashMap<String, String>> v2Projects = v2Repository.getAllProjects(activity);

			// A null project list is treated as empty, so the loop simply does nothing.
			for (HashMap<String, String> project : v2Projects == null ? new ArrayList<HashMap<String, String>>() : v2Projects)
			{
				String pid = newUniqueProjectId();
				
				ProjectEditor editor;
				try {
					editor = TemplateBuilder.loadProjectTemplate(activity, pid, v2Repository, project);
					editor.dumpProject();
				} catch (Exception e) {
					com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.toString());
					continue;
				}
				
				try {
					// Unlike the v1 pass, subtitle, author and app version come straight from the
					// row rather than from fixed strings.
					projectWriter.saveProjectInfo(pid, project.get("Permalink"),
							project.get("ProductName").replaceAll("_", "-"),
							project.get("ProjectName"), project.get("ProjectSubTitle"),
							project.get("Author"),
							project.get("CreateDate"), project.get("AppVersion"),
							project.get("Device"), 100, "", "0.0.9");

					savePreview(pid, editor);

				} catch (Exception e) {
					com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.toString());
				}
			}

			// rename database to not activate migration again
			v2DbFile.renameTo(new File(v2DbFile.getParent()+"/bak_projectV2.db"));
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// progressDialog is null when the constructor found no legacy file, hence the null check
		// before dismissing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (listener != null)
			listener.onFinished();
	}
}
