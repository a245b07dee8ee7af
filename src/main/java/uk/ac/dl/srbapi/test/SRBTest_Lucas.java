/*
 * Connects to SRB with a proxy credential loaded from a local file instead of a password. It then
 * lists and prints the user's home collection and closes the connection.
 */
package uk.ac.dl.srbapi.test;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import org.ietf.jgss.GSSCredential;

import uk.ac.dl.srbapi.cog.CogUtil;

public class SRBTest_Lucas {
    public SRBTest_Lucas() throws Exception {
        SRBAccount srb = new SRBAccount();
        GSSCredential proxy = CogUtil.loadProxy("c:/x509up_u_user01");

        String srbUser="user01";
        System.out.println("New account: " + proxy.getName().toString());
        srb.setOptions(51);
        // The credential and user name are set on an account built with the no-argument
        // constructor, before the file system is created from it. The printed line compares the
        // requested name with the name the account reports.
        srb.setGSSCredential(proxy);

        srb.setUserName(srbUser);

        System.out.println("User name " + srbUser + " SRB: " + srb.getUserName());


        SRBFileSystem srbFileSystem = new SRBFileSystem(srb);

        SRBFile rootSRBFile = new SRBFile(srbFileSystem, "/tdlszone/home/user01.tdls");



        System.out.println("List home directory");
        String[] files = rootSRBFile.list();

        for (int i = 0; i < files.length; i++) {
            System.out.println(files[i]);
        }
        srbFileSystem.close();


       
    }

    public static void main(String[] args) throws Exception {
        new SRBTest_Lucas();
    }
}
