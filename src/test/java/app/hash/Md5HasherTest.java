/*
 * Pins Md5Hasher's output for "hello" to one fixed string, catching any encoding change.
 */
package app.hash;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5HasherTest {
    @Test
    public void hashIsBase36OfTheMd5() {
        assertEquals("5ir3t0ozoelrnauhrwyu1xfgy", new Md5Hasher().hash("hello"));
    }
}
