/*
 * Fetches a project's permission record. When its mode is "published", it marks the project
 * published both on the in-memory Project and in its database row, then reports 1. Any other mode,
 * or a failed request, reports 0 and changes nothing.
 */
package app.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Project;

import org.json.JSONObject;

import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.task.Task2;

/**
 * Marks the project as published locally once the server reports it published
 */
public class PublishProjectTask extends Task2<Project> {

	private Project project;
	private Context context;

	public PublishProjectTask(Context context, Project project) {
		super(project);
		this.context = context;
		this.project = project;
	}

	@Override
	public void execute() {

		// The context is cast to Activity, so it must be one.
		EditorServices.projectApi.getPermission( project.permalink, new JsonObjectHandler((Activity) context) {

			@Override
			public void onResult( int status, String errorMsg, String exceptMsg, JSONObject resultJo ) {

				// optString defaults to "", so a missing mode counts as not published.
				if (status == 1 && resultJo.optString("mode", "").equals("published")) {

					project.state = "published";

					//update database
					ContentValues values = new ContentValues();
					values.put("state", "published");
					// The row is matched by projectId, and only its state column is written.
					DBAgent.ProjectDao.updateProject(context, project.projectId, values);

					notifyListener(1);
				}
				else {
					notifyListener(0);
				}
			}
		});
	}


}
