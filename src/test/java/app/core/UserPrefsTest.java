/*
 * Checks that saving the user fields to the login preferences leaves an unrelated key in place and
 * that loading restores the fields. The fields are set, saved, then reset before load, so their
 * values after load can only come from storage. The group key written beforehand must survive the
 * save.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {

    @Test
    public void saveKeepsOtherLoginKeysAndLoadReadsFieldsBack() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        login.edit().putString("group", "vip").commit();

        UserPrefs.authToken = "token-1";
        UserPrefs.fbAccessToken = "fb-1";
        UserPrefs.loginStatus = "1";
        UserPrefs.evaluate = true;
        UserPrefs.save(context);

        UserPrefs.authToken = null;
        UserPrefs.loginStatus = null;
        UserPrefs.evaluate = false;
        UserPrefs.load(context);

        assertEquals("vip", login.getString("group", null));
        assertEquals("token-1", UserPrefs.authToken);
        assertEquals("1", UserPrefs.loginStatus);
        assertEquals(true, UserPrefs.evaluate);
    }
}
