package app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class JsonStreamParserTest {
    private static InputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsesAnObjectAndRejectsAnArrayWithIOException() throws Exception {
        assertEquals(1, new JsonStreamParser().parse(in("{\"a\":1}")).getInt("a"));
        try {
            new JsonStreamParser().parse(in("[1]"));
            fail();
        } catch (IOException expected) {
        }
    }
}
