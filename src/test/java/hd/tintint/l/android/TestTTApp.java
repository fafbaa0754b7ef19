package hd.tintint.l.android;

import com.google.firebase.FirebaseApp;

/**
 * The manifest's TTApp as Robolectric hosts it. Android installs the manifest's content providers,
 * FirebaseInitProvider among them, before Application.onCreate; Robolectric installs none, so its
 * one step is taken here.
 */
public class TestTTApp extends TTApp {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
