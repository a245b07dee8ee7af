/*
 * Starts a background SRBFileManagerThread for a collection of SRB URLs, using a proxy credential
 * and default account settings, and polls it every two seconds to print its progress. When polling
 * ends, it prints either the returned file path and timing stats or the exception the thread
 * recorded.
 */
package uk.ac.dl.srbapi.test;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.PropertyConfigurator;
import org.ietf.jgss.GSSCredential;

import uk.ac.dl.srbapi.cog.CogUtil;
import uk.ac.dl.srbapi.srb.SRBFileManagerThread;
import uk.ac.dl.srbapi.srb.SRBUrl;

public class ThreadTestExecutor {

    public static void main(String[] args) throws Exception {
        PropertyConfigurator.configure(ThreadTestExecutor.class.getResource("log4j.properties"));


        Collection<SRBUrl> srbUrls = new ArrayList<SRBUrl>();

        srbUrls.add(new SRBUrl("srb://srb-b.example/home/user03.eminerals/urazole/KOXRIY_fe/KOXRIY_EXPT_ai27.fe"));
        srbUrls.add(new SRBUrl("srb://srb-b.example/home/user03.eminerals/urazole/KOXRIY_fe/KOXRIY_EXPT_ai27.fe"));

        GSSCredential proxy = CogUtil.loadProxy("c:/x509up_u_user01");


        SRBFileManagerThread th = new SRBFileManagerThread(srbUrls, proxy, false);

        // The defaults are set before start() so they are in place when the thread runs.
        th.setDefaultDomain("eminerals");
        th.setDefaultPass("PASSWORD");
        th.setDefaultUser("user01");

        th.start();



        System.out.println("Percent complete...");

        // Polling goes on until the thread reports it is finished or has recorded an exception.
        // Once progress passes 50 percent, stopDownload is requested, and it is requested again on
        // every later poll while the loop keeps running.
        while (th.isFinished() == false && th.getException() == null) {

            if (th.getException() == null) {
                System.out.println("" + th.getPercentageComplete() + " %");

                if (th.getPercentageComplete() > 50)
                {
                    th.stopDownload();
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }


        }

        System.out.println("");

        if (th.getException() == null) {
            System.out.println("No errors");
            System.out.println("Returned file path is: " + th.getFile().getAbsolutePath());
            System.out.println(th.getTimeStats());
        } else {
            System.out.println("Exception: " + th.getException());
        }

    }
}
