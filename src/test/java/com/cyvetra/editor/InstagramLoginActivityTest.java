package com.cyvetra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvetra.ver2.controller.photopicker.PickerScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import app.auth.AppConfig;
import hd.tintint.l.android.R;

@RunWith(RobolectricTestRunner.class)
public class InstagramLoginActivityTest {

    /** A relaunch: the token is in the prefs, the in-memory one is gone. */
    @Test
    public void aSavedTokenGoesStraightToInstagramsPageWithoutTheLoginButton() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("igAccessToken", "ig-token-1").commit();
        AppConfig.userId = null;
        PickerScreens.INSTANCE.getRows().clear();
        Robolectric.setupContentProvider(PickerScreens.FakeMediaStore.class, MediaStore.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TTImageSelectorActivity picker = TTImageSelectorActivityTest.openForNewPrintsProject();
        EditorScreens.waitFor(() -> picker.findViewById(R.id.imagefolders_listview) != null);

        picker.openPageAt(3);
        EditorScreens.waitFor(() -> Shadows.shadowOf(picker).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(140, login.requestCode);
        assertEquals(InstagramLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(View.GONE, picker.findViewById(R.id.rl_btn_group).getVisibility());

        // Instagram's page is asked for this build's client, named in the manifest.
        InstagramLoginActivity instagram = Robolectric.buildActivity(InstagramLoginActivity.class, login.intent).setup().get();
        ViewGroup refresh = (ViewGroup) ((ViewGroup) instagram.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = null;
        for (int i = 0; i < refresh.getChildCount(); i++) if (refresh.getChildAt(i) instanceof WebView) web = (WebView) refresh.getChildAt(i);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://api.instagram.com/oauth/authorize/") && url.contains("client_id=" + app.getString(R.string.instagram_client_id)));
    }
}
