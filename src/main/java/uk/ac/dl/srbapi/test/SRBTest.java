/*
 * Logs into an SRB server with a password account and lists the home collection. It then lists a
 * second collection and reads the first byte of each plain file in it. The work runs in the
 * constructor started by main, and the file system is closed at the end.
 */
package uk.ac.dl.srbapi.test;

import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;
import edu.sdsc.grid.io.srb.SRBRandomAccessFile;

public class SRBTest {

        public SRBTest() throws Exception {
            SRBAccount acc = new SRBAccount("srb-b.example", 5544, "user01", "PASSWORD",
                                                    "/eminzone/home/user01.eminerals", "eminerals", "eminerals");
            acc.setOptions(53);
            SRBAccount.setVersion("SRB-3.3.1jargon_v1.4.25&G");
            System.out.println(SRBAccount.getVersion());

        SRBFileSystem srbFileSystem = new SRBFileSystem(acc);
        // The firewall port range is set on the file system right after it is built, before any
        // file is listed or opened.
        srbFileSystem.setFirewallPorts(64000, 65250);

        SRBFile rootSRBFile = new SRBFile(srbFileSystem, "/eminzone/home/user01.eminerals");
        System.out.println(rootSRBFile.getPermissions());

        System.out.println(""+srbFileSystem.isConnected());
        String[] files = rootSRBFile.list();

        System.out.println("List home directory");

        for (int i=0; i < files.length; i++)
        {
            System.out.println(files[i]);
        }

        SRBFile empty = new SRBFile(srbFileSystem, "/home/user03.eminerals/urazole/KOXRIY_molpak_setup");
        // listFiles returns GeneralFile entries, so each file entry is cast back to SRBFile before
        // it is opened as an SRBRandomAccessFile; directories are skipped by the isFile check.
        GeneralFile[] files2 = empty.listFiles();

        System.out.println(empty.canRead());
        System.out.println(empty.getPermissions());

        for (GeneralFile file : files2) {
            if (file.isFile())
            {
                System.out.println(file.canRead());
                SRBRandomAccessFile raf = new SRBRandomAccessFile((SRBFile)file, "r");
                System.out.println(raf.read());
                raf.close();
            }
        }
        srbFileSystem.close();

        srbFileSystem = null;
    }

    public static void main(String[] args) throws Exception {
        new SRBTest();
    }
}
