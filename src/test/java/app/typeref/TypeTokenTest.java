package app.typeref;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;

public class TypeTokenTest {
    @Test
    public void anonymousSubclassCapturesTheGenericType() {
        assertEquals("java.util.List<java.lang.String>", new TypeToken<List<String>>() {}.toString());
    }
}
