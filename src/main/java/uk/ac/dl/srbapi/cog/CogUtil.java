/*
 * Loads a GSS credential from a proxy file. The whole file is read into a byte array sized from
 * the file's length, then imported through the JGSS ExtendedGSSManager in the opaque export
 * format. Any failure while reading or importing is rethrown as one Exception that carries the
 * original cause.
 */
package uk.ac.dl.srbapi.cog;

import java.io.File;
import java.io.FileInputStream;

import org.apache.log4j.Logger;
import org.gridforum.jgss.ExtendedGSSCredential;
import org.gridforum.jgss.ExtendedGSSManager;
import org.ietf.jgss.GSSCredential;

public class CogUtil {

  private static Logger log = Logger.getLogger(CogUtil.class);

    public static GSSCredential loadProxy(File location) throws Exception {

        try {

            //load the contents of the proxy to a byte array
            byte[] data = new byte[(int) location.length()];
            FileInputStream in = new FileInputStream(location);
            in.read(data);
            in.close();

            //create a credential from the byte array
            ExtendedGSSManager manager = (ExtendedGSSManager)
                ExtendedGSSManager.getInstance();

            // Null name and default lifetime; the credential can both initiate and accept security
            // contexts.
            GSSCredential cred = manager.createCredential(data,
                ExtendedGSSCredential.IMPEXP_OPAQUE, GSSCredential.DEFAULT_LIFETIME,
                null, GSSCredential.INITIATE_AND_ACCEPT);

            return cred;

        } catch (Exception e) {
            throw new Exception("Unable to create proxy", e);
        }
    }

    public static GSSCredential loadProxy(String location) throws Exception {
        return loadProxy(new File(location));
    }

}
