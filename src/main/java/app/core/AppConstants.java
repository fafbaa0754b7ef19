package app.core;

import app.util2.AppUtils;

public class AppConstants {

	/**
	 * Computed once when the class loads; later locale changes do not update it.
	 */
	public final static String key = AppUtils.getLocaleString();

	public static String pendingUrl = "";
	public static String pendingTarget = "";


}
