/*
 * Builds a list of three SRB URLs, groups them in a map keyed by each URL's host-and-port string,
 * and prints the groups. If any URL fails to parse, the stack trace is printed and main returns
 * before grouping starts.
 */
package uk.ac.dl.srbapi.test;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import uk.ac.dl.srbapi.srb.SRBUrl;

public class NewMainy {

    public static void main(String[] args) {

        Collection<SRBUrl> urls;
        try {

            urls = new ArrayList<SRBUrl>();
            urls.add(new SRBUrl("srb://serverA/path"));
            urls.add(new SRBUrl("srb://serverB/path"));
            urls.add(new SRBUrl("srb://serverA/anotherpath"));

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return;
        }

        //now we need to group by host and port
        HashMap<String, Collection<SRBUrl>> hostsAndPorts = new HashMap<String, Collection<SRBUrl>>();

        //now add to hash map dependent on host and port
        for (SRBUrl srburl : urls) {

            // The first URL seen for a key creates that key's list, and later URLs with the same
            // key are appended, so each group keeps input order. If getHostAndPort returns the
            // same string for both serverA URLs, they share one list and serverB gets its own,
            // giving two entries.
            if(hostsAndPorts.containsKey(srburl.getHostAndPort()))
            {
                hostsAndPorts.get(srburl.getHostAndPort()).add(srburl);
            }
            else
            {
                Collection<SRBUrl> newurls = new ArrayList<SRBUrl>();
                newurls.add(srburl);
                hostsAndPorts.put(srburl.getHostAndPort(),newurls);
            }

        }


        System.out.println("Finished sorting");
        System.out.println(hostsAndPorts.values());
        

    }
}
