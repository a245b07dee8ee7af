/*
 * Checks CogUtil.loadProxy: a PEM proxy from the test resources loads with its subject as its
 * name, and a file holding no credential throws with the message "Unable to create proxy".
 */
package uk.ac.dl.srbapi.cog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class CogUtilTest {

    @Test
    public void loadsProxyNamedAfterItsSubject() throws Exception {
        // The resource is turned into a File through its URI, so it must lie on the file system
        // and not inside a jar.
        File proxy = new File(getClass().getResource("/proxy.pem").toURI());
        assertEquals("/O=Grid/CN=Test User", CogUtil.loadProxy(proxy).getName().toString());
    }

    @Test
    public void fileWithoutCredentialFails() throws Exception {
        try {
            CogUtil.loadProxy("pom.xml");
            fail();
        } catch (Exception ex) {
            assertEquals("Unable to create proxy", ex.getMessage());
        }
    }
}
