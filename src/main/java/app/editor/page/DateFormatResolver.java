/*
 * Looks up the string resource named com_tt_editor_calendar_format_ plus the lowercased
 * resourceName, and returns null whenever the lookup or getString throws.
 */
package app.editor.page;

import android.content.Context;

import app.util.ResourceUtils;

import java.util.Locale;

public class DateFormatResolver {

	public static String resolveFormat(Context context,  String resourceName) {
		String resourceKey = "com_tt_editor_calendar_format_" + resourceName.toLowerCase(Locale.getDefault());
		int resourceId = ResourceUtils.getResourceId(context, resourceKey, "string");
		try {
			return context.getString(resourceId);
		}
		catch (Exception e) {
			return null;
		}
	}
}
