/*
 * Connects to an SRB server with a fixed account, prints the permissions and readability of four
 * files, and then tries to read one byte from one of them. All the work happens in the
 * constructor, which main triggers, after logging is configured from a log4j.properties resource
 * beside the class. If opening or reading the file fails, the file is copied into a local
 * directory instead. The random access file is closed in a finally block, and the file system is
 * closed at the end.
 */
package uk.ac.dl.srbapi.test;

import edu.sdsc.grid.io.local.LocalFile;
import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;
import edu.sdsc.grid.io.srb.SRBRandomAccessFile;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;
import org.ietf.jgss.GSSCredential;

import uk.ac.dl.srbapi.cog.CogUtil;

public class SRB {

    public SRB() throws Exception {


        PropertyConfigurator.configure(getClass().getResource("log4j.properties"));


        //Load proxy certificate from standard location
        GSSCredential proxy = CogUtil.loadProxy(new File("c:\\x509up_u_user01"));
        proxy = CogUtil.loadProxy(new File("c:\\x509up_u_user01e"));


       //Here you need to load an srb account object with the server details, defaultDomain = defaultResource assuming its to Single Sign On to another server


        SRBAccount acc = new SRBAccount("srb-a.example", 5640, "user01",
                      "PASSWORD", "/i02/home/user01.i02", "i02", "i02");


        // The version is set statically on SRBAccount before any SRBFileSystem is created from the
        // account.
        SRBAccount.setVersion("SRB-3.4jargon_v1.4.25&G");
        System.out.println(SRBAccount.getVersion());


        SRBFileSystem srbFileSystem = new SRBFileSystem(acc);


        System.out.println ("Using USER NAME: " + srbFileSystem.getUserName() + ", DOMAIN: " + srbFileSystem.getDomainName());


        //RIGHTS TESTS

        SRBFile srbFileRead = new SRBFile(srbFileSystem, "/i02/data/data/2007/sp123-1/SRB-3.4.2-r2.tar.gz");
        SRBFile srbFileNoRead = new SRBFile(srbFileSystem, "/i02/data/data/2007/sp123-1/ora102client.sh");

        SRBFile srbFileReadHome = new SRBFile(srbFileSystem, "/i02/home/user02.i02/SRB-3.4.2-r2.tar.gz");
        SRBFile srbFileNoReadHome = new SRBFile(srbFileSystem, "/i02/home/user02.i02/ora102client.sh");


        // The four files pair paths in a data collection with paths in another user's home
        // collection, and each one prints its permissions and canRead result so the outputs can be
        // compared.
        System.out.println("R permissions: " + srbFileRead.getPermissions());
        System.out.println("R read: " + srbFileRead.canRead());

        System.out.println("N permissions: " + srbFileNoRead.getPermissions());
        System.out.println("N read: " + srbFileNoRead.canRead());

        System.out.println("Home R permissions: " + srbFileReadHome.getPermissions());
        System.out.println("Home R read: " + srbFileReadHome.canRead());

        System.out.println("Home N permissions: " + srbFileNoReadHome.getPermissions());
        System.out.println("Home N read: " + srbFileNoReadHome.canRead());


        SRBFile file = new SRBFile(srbFileSystem, "/i02/data/data/2007/sp123-1/SRB-3.4.2-r2.tar.gz");

            // Declared outside the try so the finally block can close it; it stays null if the
            // open fails, which the null check handles.
            SRBRandomAccessFile raf = null;

            try {

                System.out.println("read test");
                System.out.println(file);
                System.out.println("Can read?" + file.canRead());
                System.out.println(file.getPermissions());
                raf = new SRBRandomAccessFile(file, "r");
                System.out.println(raf.read());
        } catch (Exception e) {

                e.printStackTrace();

                // Even if we can't read the file open it like a file and
                // just write to directory
                try {
                    // Fallback when opening or reading fails: copyFrom pulls the remote file into
                    // the local directory. A failure here is only printed, so the constructor goes
                    // on to close the file system.
                    LocalFile local = new LocalFile("c:/");


                    local.copyFrom(file);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                if (raf != null) {
                    raf.close();
                }
            }

        System.out.println("---\n");


        System.out.println("---\n");
        // Closed only after the read attempt and its fallback have finished, since both use this
        // connection.
        srbFileSystem.close();
        srbFileSystem = null;


    }

    public static void main(String[] args) throws Exception {
        new SRB();
    }
}
