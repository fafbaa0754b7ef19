/*
 * Reads headers from an okio Buffer: the two lines before the blank CRLF line become Headers, and
 * the body after it stays unread in the buffer.
 */
package net.selrelio;

import static org.junit.Assert.assertEquals;

import okhttp3.Headers;
import okio.Buffer;
import org.junit.Test;

public class HeadersReaderTest {
    @Test
    public void readsHeadersUpToTheBlankLineAndLeavesTheBody() throws Exception {
        Buffer source = new Buffer().writeUtf8("A: 1\r\nB: 2\r\n\r\nbody");
        Headers headers = new HeadersReader(source).readHeaders();
        assertEquals(2, headers.size());
        assertEquals("1", headers.get("A"));
        assertEquals("2", headers.get("B"));
        assertEquals("body", source.readUtf8());
    }
}
