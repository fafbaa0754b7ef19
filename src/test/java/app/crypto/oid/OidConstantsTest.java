/*
 * Checks that a branch constant's id is its base OID with the branch arcs appended.
 */
package app.crypto.oid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OidConstantsTest {

    @Test
    public void branchesAppendToTheirBase() {
        assertEquals("1.2.156.10197.1.301", OidConstants.oid301.getId());
        assertEquals("1.2.156.10197.1.301.3.2.1", OidConstants.oid301_3_2_1.getId());
    }
}
