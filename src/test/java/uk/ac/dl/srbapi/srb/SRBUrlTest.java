/*
 * Checks SRBUrl parsing. An explicit port is kept, and a missing one becomes 5544 in the host:port
 * key. Equality and hash follow host, port and path, so writing out the default port changes
 * nothing. Other schemes, a missing host or a space in the path are rejected with
 * MalformedURLException.
 */
package uk.ac.dl.srbapi.srb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.net.MalformedURLException;

import org.junit.Test;

public class SRBUrlTest {

    @Test
    public void portAndKey() throws Exception {
        SRBUrl given = new SRBUrl("srb://host:5640/zone/home/f.dat");
        assertEquals("host", given.getHost());
        assertEquals(5640, given.getPort());
        assertEquals("/zone/home/f.dat", given.getPath());
        assertEquals("host:5640", given.getHostAndPort());
        assertEquals("host:5544", new SRBUrl("srb://host/zone").getHostAndPort());
    }

    @Test
    public void equalOnHostPortAndPath() throws Exception {
        SRBUrl url = new SRBUrl("srb://host/zone/f.dat");
        assertEquals(url, new SRBUrl("srb://host:5544/zone/f.dat"));
        assertEquals(url.hashCode(), new SRBUrl("srb://host:5544/zone/f.dat").hashCode());
        assertFalse(url.equals(new SRBUrl("srb://host:5545/zone/f.dat")));
        assertFalse(url.equals(new SRBUrl("srb://other/zone/f.dat")));
        assertFalse(url.equals(new SRBUrl("srb://host/zone/g.dat")));
    }

    @Test
    public void rejectsOtherUrls() {
        // srb:/zone/f.dat has no authority, so its host is null; "a b" fails URI syntax because of
        // the space.
        for (String text : new String[] {"http://host/f.dat", "srb:/zone/f.dat", "srb://host/a b"}) {
            try {
                new SRBUrl(text);
                // fail(text) names the input that was wrongly accepted.
                fail(text);
            } catch (MalformedURLException expected) {
            }
        }
    }
}
