package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PerfUtilsTest {
    @Test
    public void stripQueryDropsUserInfoQueryAndFragment() {
        assertEquals("https://example.com/a/b",
                PerfUtils.stripQuery("https://user:secret@example.com/a/b?token=1#top"));
    }
}
