/*
 * Persists an editor project: its metadata row and raw XML in the database, its page list, and its
 * page images as PNG files in a per-project folder. saveProjectInfo has to run first, because it
 * sets projectId, resets pageEntries and sets projectDir, which the page, bitmap and upload
 * methods use. A failed write in saveRawData, saveProjectInfo or addPageImage sets saveFailed.
 * isReady reports that flag, and uploadDraft passes it to its callback.
 */
package app.project2;

import android.content.ContentValues;
import app.util.ResourceUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Page;

import hd.tintint.l.android.TTPreviewActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import app.cart.AnalyticsTracker;
import app.cart.CartUtils;
import app.core.AppConstants;
import app.editor.api.EditorCallback;
import app.model.ProjectPage;
import app.net.StringValueHandler;
import app.services.EditorServices;
import app.editor.page.PhotoPageUtils;
import app.card.ProjectEditor;
import app.card.SaveProjectTask;
import app.util2.AnimationUtils2;
import app.util2.AppUtils;

/**
 * Saves editor projects to the database and their page images to the project folder.
 */
public class ProjectSaver implements EditorCallback {
	private Context context;
	/**
	 * Pages recorded by addPageImage since the last saveProjectInfo or release.
	 */
	private ArrayList<ProjectPage> pageEntries;
	/**
	 * Written to the state column by saveProjectInfo and changed only through saveState.
	 */
	private String state = "draft";
	/**
	 * Folder for page image files, set by saveProjectInfo and null before it runs.
	 */
	private File projectDir;
	private String projectId;
	private boolean saveFailed = false;

	public ProjectSaver(Context context) {
		this.context = context;
	}

	/**
	 * Tries the md5 of the project id as the folder name first, and uses
	 * ResourceUtils.generateId(12) if that md5 is null or a null string. While the chosen folder
	 * already exists, a fresh random id is tried, so the loop ends only on an unused name, which
	 * it creates and returns.
	 */
	private String createProjectDir(Context context, String projectId) {
		String key = PhotoPageUtils.md5(projectId);
		if (AppUtils.isNullOrNullString(key)) {
			key = ResourceUtils.generateId(12);
		}
		do {
			File projectDir = new File(context.getFilesDir() + "/" + key);
			if (!projectDir.exists()) {
				projectDir.mkdir();
				return key;
			}
			key = ResourceUtils.generateId(12);
		} while (true);
	}

	@Override
	public void uploadDraft(final SaveProjectTask.SaveCallback callback) {
		// Posts the project's order parameters as a draft. A reply with status 1 and a non-empty
		// result makes that result the editor's permalink and stores it together with the current
		// project XML. In every case the callback then receives isReady().
		final Project project = DBAgent.ProjectDao.findByProjectId(context, projectId);
		EditorServices.projectApi.postDraft(new StringValueHandler(null) {
			@Override
			public void onResult(int status, String description, String debug, String result) {
				if (status == 1 && !AppUtils.isNullOrNullString(result)) {
					ProjectEditor.getInstance().setPermalink(result);
					ContentValues values = new ContentValues();
					values.put("permalink", result);
					values.put("project_data", ProjectEditor.getInstance().toXmlString());
					DBAgent.ProjectDao.updateProject(ProjectSaver.this.context, project.projectId, values);
				}
				callback.onSaved(ProjectSaver.this.isReady());
			}
		}, CartUtils.buildOrderParams(project));
	}

	@Override
	public boolean isReady() {
		return !saveFailed;
	}

	@Override
	public int saveInfo(String pid, String permalink, String prodCode, String createAt, String title, int percent, String pageCount, String version) {
		// Subtitle and author are always empty, the app version is AppConstants.appVersionName and the
		// device is the phone model.
		return saveProjectInfo(pid, permalink, prodCode, title, "", "", createAt, AppConstants.appVersionName, Build.MODEL, percent, pageCount, version);
	}

	@Override
	public void openPreview(TTEditorMainActivityV2 editor, String pid) {
		// Opens the preview in finish-to-cart mode, and its result returns to the editor under
		// request code 901.
		Intent intent = new Intent(editor, TTPreviewActivity.class);
		intent.putExtra(TTPreviewActivity.EXTRA_PROJECT_ID, pid);
		intent.putExtra(TTPreviewActivity.EXTRA_DISPLAY_TYPE, TTPreviewActivity.MODE_FINISH_CART);
		editor.startActivityForResult(intent, 901);
	}

	@Override
	public void finishToCart(TTEditorMainActivityV2 editor, String pid) {
		// Hands the project id back to the caller with result code 34 and closes the editor.
		Intent intent = new Intent();
		intent.putExtra("hd.tintint.l.android.MainView.PROJECT_ID", pid);
		editor.setResult(34, intent);
		editor.finish();
	}

	@Override
	public void setProgress(int flag) {
		// Only flag -4 is handled, by leaving a Crashlytics log line, and any exception from
		// Crashlytics is swallowed.
		switch(flag) {
			case -4:
				try {
					FirebaseCrashlytics.getInstance().log("FINAL_CANNOT_SAVE_PROJECT_ID");
				} catch (Exception ignored) {
				}
				break;
		}
	}

	@Override
	public int savePages(ProjectEditor pe) {
		// Builds one ProjectPage for each drawn page of each face, skipping pages whose draw flag
		// is false. Each page gets its edit index and the file name the editor maps to that index.
		// Both branches of the existence check record the same name, so a page is listed whether
		// or not its file exists. The list is saved under the projectId field, and 0 is returned.
		ProjectPage page;
		ArrayList<ProjectPage> pages = new ArrayList<>();
		Iterator it = pe.getFaceList().iterator();
		while (it.hasNext()) {
			FaceImpl face = (FaceImpl) it.next();
			Iterator ip = face.pages.iterator();
			while (ip.hasNext()) {
				Page p = (Page) ip.next();
				if (!p.draw) {
					continue;
				}
				page = new ProjectPage();
				page.projectId = pe.getPid();
				page.pageIndex = p.editIdx;
				String filename = projectDir.getAbsoluteFile() + "/" + pe.getStringOverride(String.valueOf(p.editIdx));
				if (new File(filename).exists()) {
					page.file = pe.getStringOverride(String.valueOf(p.editIdx));
					pages.add(page);
				} else {
					page.file = pe.getStringOverride(String.valueOf(p.editIdx));
					pages.add(page);
				}
			}
		}
		DBAgent.ProjectPageDao.savePages(context, projectId, pages);
		return 0;
	}

	@Override
	public void saveState(String state) {
		// Any other state string is ignored and the previous state is kept.
		if (state.equals("draft") || state.equals("finished") || state.equals("uploaded") || state.equals("published")) {
			this.state = state;
		}
	}

	/**
	 * Stores the project XML, timed by a Firebase Performance trace. An update count of zero or
	 * less marks the save failed, logs a Crashlytics line (with ": data=null" added when the XML
	 * is null) and returns -1; otherwise the method returns 0.
	 */
	@Override
	public synchronized int saveRawData(String pid, String projectXml) {
		int result;
		ContentValues values = new ContentValues();
		values.put("project_data", projectXml);
		Trace trace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_SAVE_PROJECT");
		trace.start();
		result = DBAgent.ProjectDao.updateProject(context, pid, values);
		trace.stop();
		if (result <= 0) {
			saveFailed = true;
			String description = "cannot save raw data";
			if (projectXml == null) {
				description = description + ": data=null";
			}
			FirebaseCrashlytics.getInstance().log(description);
			result = -1;
		} else {
			result = 0;
		}
		return result;
	}


	@Override
	public String saveBitmap(String pid, int pageIndex, String mode, Bitmap bitmap) {
		// For example, pageIndex 7 and mode "a" give md5("7") + "7a".
		String fileName = PhotoPageUtils.md5(String.valueOf(pageIndex)) + pageIndex + mode;
		if (AppUtils.isNullOrNullString(fileName)) {
			fileName = ResourceUtils.generateId(12);
		}
		// Writes the PNG at quality 100 into projectDir. A write failure is only printed:
		// saveFailed stays unchanged, and the name is returned anyway.
		FileOutputStream os = null;
		try {
			String filename = projectDir.getAbsolutePath() + "/" + fileName;
			os = new FileOutputStream(filename);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}

	@Override
	public void release() {
		// projectDir and saveFailed keep their values.
		projectId = null;
		pageEntries = new ArrayList<>();
	}

	/**
	 * Names the file like saveBitmap but without a mode suffix, so pageIndex 7 gives md5("7") +
	 * "7". Returns 0 on success, or -1 with saveFailed set when opening or writing the file
	 * throws.
	 */
	public int addPageImage(String pid, int pageIndex, Bitmap bitmap) {
		String fileName = PhotoPageUtils.md5(String.valueOf(pageIndex)) + pageIndex;
		if (AppUtils.isNullOrNullString(fileName)) {
			fileName = ResourceUtils.generateId(12);
		}
		ProjectPage entry = new ProjectPage();
		entry.projectId = pid;
		entry.pageIndex = pageIndex;
		entry.file = fileName;
		// Added before writing, and removed again if the file cannot be written.
		pageEntries.add(entry);
		FileOutputStream os = null;
		try {
			String filename = projectDir.getAbsolutePath() + "/" + fileName;
			os = new FileOutputStream(filename);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (Exception e) {
			// the stream is still closed below
			e.printStackTrace();
			pageEntries.remove(entry);
			saveFailed = true;
			return -1;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Resets pageEntries, makes pid the current project, and builds a row that includes the
	 * current update time and the state last chosen by saveState.
	 */
	public int saveProjectInfo(String pid, String permalink, String prodCode, String title, String subtitle, String author, String createAt, String appVersion, String device, int percent, String pageCount, String version) {
		Project project = DBAgent.ProjectDao.findByProjectId(context, pid);
		pageEntries = new ArrayList<>();
		projectId = pid;
		ContentValues values = new ContentValues();
		values.put("project_id", pid);
		values.put("permalink", permalink);
		values.put("product", prodCode);
		values.put("title", title);
		values.put("subtitle", subtitle);
		values.put("author", author);
		values.put("app_ver", appVersion);
		values.put("device", device);
		values.put("update_time", ResourceUtils.formatNow("Y-M-D H:m:S"));
		values.put("state", state);
		values.put("percent", percent);
		values.put("display_page_count", pageCount);

		// An existing project is updated in place, and its folder is recreated if it is missing. A
		// finished project also logs a project_finish event.
		if (project != null) {
			if ("finished".equals(state)) {
				java.util.HashMap<String, String> params = new java.util.HashMap();
				params.put("product", prodCode);
				params.put("project_version", appVersion);
				AnalyticsTracker.getInstance().logEventWithMap(context, "project_finish", params);
			}
			projectDir = new File(context.getFilesDir() + "/" + project.folder);
			if (!projectDir.exists()) {
				projectDir.mkdir();
			}
			// An update count of zero or less marks the save failed and returns -1.
			if (DBAgent.ProjectDao.updateProject(context, projectId, values) <= 0) {
				saveFailed = true;
				return -1;
			}
		} else {
			// A new project logs project_create, gets a newly created folder, and is inserted with
			// that folder name and its creation time.
			java.util.HashMap<String, String> params = new java.util.HashMap();
			params.put("product", prodCode);
			params.put("project_version", appVersion);
			AnalyticsTracker.getInstance().logEventWithMap(context, "project_create", params);
			String folder = createProjectDir(context, pid);
			projectDir = new File(context.getFilesDir() + "/" + folder);
			values.put("folder", folder);
			values.put("create_at", createAt);
			if (DBAgent.ProjectDao.addProject(context, values) <= 0) {
				saveFailed = true;
				return -1;
			}
		}
		return 0;
	}
}
