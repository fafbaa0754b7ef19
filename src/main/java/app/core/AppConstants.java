/*
 * Holds global values: a locale fixed when the class loads, and device and version names that
 * start empty and can be set.
 */
package app.core;

import app.util2.AppUtils;

public class AppConstants {

	public final static String locale = AppUtils.getLocaleString();

	public static String deviceName = "";
	public static String appVersionName = "";


}
