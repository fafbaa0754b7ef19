/*
 * Asks the server for a project's permission setting. It reports 1 to the task listener when the
 * value is "notlist" or "public", and 0 for any other value or a failed request.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;

import hd.tintint.l.android.modal.Project;

import org.json.JSONObject;

import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.task.Task2;

/**
 * Checks whether the project is public or unlisted on the server
 */
public class PermissionCheckTask extends Task2<Project> {

	private Project project;
	private Context context;

	public PermissionCheckTask(Context context, Project project) {
		super(project);
		this.context = context;
		this.project = project;
	}

	@Override
	public void execute() {

		// The context is cast to Activity, so a task built with a non-Activity context throws
		// ClassCastException here.
		EditorServices.projectApi.getPermission( project.permalink, new JsonObjectHandler((Activity) context) {

			@Override
			public void onResult( int status, String errorMsg, String exceptMsg, JSONObject resultJo ) {

				if (status == 1) {

					// optString yields "" for a missing key, which falls through to a result of 0.
					String permission = resultJo.optString("permission");

					if (permission.equals("notlist") || permission.equals("public")) {
						notifyListener(1);
					}
					else{
						notifyListener(0);
					}

				}
				else {
					notifyListener(0);
				}
			}
		});
	}


}
