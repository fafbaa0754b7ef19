package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void localeStringAddsChineseScriptFromCountry() {
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("zh-Hant_TW", AppUtils.getLocaleString());
        Locale.setDefault(Locale.CHINA);
        assertEquals("zh-Hans_CN", AppUtils.getLocaleString());
        Locale.setDefault(Locale.US);
        assertEquals("en_US", AppUtils.getLocaleString());
    }

    @Test
    public void versionsCompareWithoutDots() {
        assertTrue(AppUtils.isVersionLessThan("2.0.8", "2.1.0"));
        assertFalse(AppUtils.isVersionLessThan("2.1.0", "2.1.0"));
        assertFalse(AppUtils.isVersionLessThan(null, "2.1.0"));
    }
}
