/*
 * Supplies the app key as the installation id held statically by TTApp.
 */
package app.project2;

import hd.tintint.l.android.TTApp;
import photopicker.grouping.AppKeySource;

public class AppKeyProvider implements AppKeySource {
	@Override
	public String getKey() {
		return TTApp.installationId;
	}
}
