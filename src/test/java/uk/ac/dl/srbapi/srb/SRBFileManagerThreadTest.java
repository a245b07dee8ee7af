/*
 * Runs whole download jobs end to end. setUp points srb.root at a fresh temporary folder and
 * writes three small files. Each test builds a job from srb URLs, runs it as a thread, and checks
 * the resulting file or zip, the exception and the cleanup. Helpers turn texts into SRBUrl
 * objects, read zip entry names into a sorted set, and wait for threads of nested classes of
 * SRBFileManagerThread to end.
 */
package uk.ac.dl.srbapi.srb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.sdsc.grid.io.srb.SRBException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.ietf.jgss.GSSCredential;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.dl.srbapi.cog.CogUtil;

/**
 * Download jobs as a caller runs them, against the SRB stand-in serving a temporary folder.
 */
public class SRBFileManagerThreadTest {

    @Rule
    public TemporaryFolder srbRoot = new TemporaryFolder();

    private GSSCredential proxy;

    @Before
    public void setUp() throws Exception {
        // Set before any job is built, since every SRBFileSystem reads srb.root when it is
        // created.
        System.setProperty("srb.root", srbRoot.getRoot().getPath());
        proxy = CogUtil.loadProxy(new File(getClass().getResource("/proxy.pem").toURI()));
        // The sizes tell the cases apart: coll holds 3 bytes directly and 2 more in sub, and c.txt
        // holds 1 byte.
        write("zone/coll/a.txt", "aaa");
        write("zone/coll/sub/b.txt", "bb");
        write("zone/c.txt", "c");
    }

    private void write(String path, String text) throws Exception {
        File file = new File(srbRoot.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private static Collection<SRBUrl> urls(String... texts) throws Exception {
        Collection<SRBUrl> urls = new ArrayList<SRBUrl>();
        for (String text : texts) {
            urls.add(new SRBUrl(text));
        }
        return urls;
    }

    /**
     * join waits for the run to end, so the checks after it see the final state; isFinished must
     * be true whatever the outcome.
     */
    private static SRBFileManagerThread run(SRBFileManagerThread job) throws Exception {
        job.start();
        job.join();
        assertTrue(job.isFinished());
        return job;
    }

    private static Set<String> entries(File zip) throws Exception {
        // A TreeSet makes comparisons ignore entry order.
        Set<String> names = new TreeSet<String>();
        ZipFile zipFile = new ZipFile(zip);
        try {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
        } finally {
            zipFile.close();
        }
        return names;
    }

    /**
     * Polls up to 30 times at 100 ms, about 3 seconds in all, and returns true as soon as no
     * matching thread is left.
     */
    private static boolean counterThreadsEnd() throws Exception {
        for (int i = 0; i < 30; i++) {
            boolean running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Matches the class-name prefix SRBFileManagerThread$, so every inner and
                // anonymous class of the job counts.
                running |= thread.getClass().getName().startsWith(SRBFileManagerThread.class.getName() + "$");
            }
            if (!running) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void downloadsSingleFile() throws Exception {
        write("zone/data.bin", "some bytes");
        SRBFileManagerThread job = new SRBFileManagerThread(urls("srb://hostA/zone/data.bin"), proxy);
        // The test expects this to change the GenericSRB statics, which it checks at the end;
        // being static, they stay changed for later tests in the same JVM.
        job.setFireWallPorts(64100, 64200);
        run(job);
        assertNull(job.getException());
        // A single file URL yields that file itself, not a zip.
        assertArrayEquals("some bytes".getBytes(), Files.readAllBytes(job.getFile().toPath()));
        assertEquals("data.bin", job.getFile().getName());
        // A finished job is expected to report 99, not 100.
        assertEquals(99, job.getPercentageComplete());
        assertTrue(job.getTimeStats().startsWith("Download time information."));
        assertEquals(64100, GenericSRB.MIN_PORT);
        assertEquals(64200, GenericSRB.MAX_PORT);
    }

    @Test
    public void zipsCollectionsFromSeveralHosts() throws Exception {
        Set<String> expected = new TreeSet<String>(Arrays.asList("coll/a.txt", "c.txt"));
        // Concurrent and sequential runs must give the same zip.
        for (boolean concurrent : new boolean[] {true, false}) {
            SRBFileManagerThread job = run(new SRBFileManagerThread(
                    urls("srb://hostA/zone/coll", "srb://hostB:5600/zone/c.txt"), proxy, concurrent));
            assertNull(job.getException());
            // Several URLs produce a zip named after the download directory, and that directory is
            // then deleted.
            assertEquals(job.getDownloadDir().getPath() + ".zip", job.getFile().getPath());
            assertFalse(job.getDownloadDir().exists());
            // coll/sub/b.txt is absent because files-in-folders-only is on unless turned off, and
            // no entry starts with the download directory's name.
            assertEquals(expected, entries(job.getFile()));
        }

        SRBFileManagerThread job = new SRBFileManagerThread(
                urls("srb://hostA/zone/coll", "srb://hostB/zone/c.txt"), proxy);
        // Turning this off pulls sub-collections in too, which adds coll/sub/b.txt.
        job.setFolderFileOnly(false);
        run(job);
        expected.add("coll/sub/b.txt");
        assertEquals(expected, entries(job.getFile()));
    }

    @Test
    public void missingUrlFailsTheSizeLookup() throws Exception {
        // The size lookup is expected to fail before any download, so no timing is recorded.
        SRBFileManagerThread job = run(new SRBFileManagerThread(urls("srb://hostA/zone/none"), proxy));
        assertNotNull(job.getException());
        assertTrue(job.getException().getMessage().contains("srb://hostA/zone/none"));
        assertEquals("No details avaliable", job.getTimeStats());
    }

    @Test
    public void errorFilterDecidesWhetherMissingFileFails() throws Exception {
        // The second URL names no file, so its copy raises an SRBException.
        Collection<SRBUrl> urls = urls("srb://hostA/zone/c.txt", "srb://hostA/zone/none");

        // With the filter as constructed the failure ends the job, and counterThreadsEnd checks
        // that no job thread is left running.
        SRBFileManagerThread job = run(new SRBFileManagerThread(urls, 1, proxy, true));
        assertTrue(job.getException() instanceof SRBException);
        assertTrue(counterThreadsEnd());

        job = new SRBFileManagerThread(urls, 1, proxy, true);
        // An empty excluded list is expected to log every code, so the missing file is skipped and
        // only c.txt is zipped.
        job.setExcludedErrors(new int[0]);
        run(job);
        assertNull(job.getException());
        assertEquals(new TreeSet<String>(Arrays.asList("c.txt")), entries(job.getFile()));

        job = new SRBFileManagerThread(urls, 1, proxy, true);
        job.setExcludedErrors(new int[0]);
        // Once an included list is also set, the test expects the empty included list to decide,
        // so the failure throws again.
        job.setIncludedErrors(new int[0]);
        run(job);
        assertTrue(job.getException() instanceof SRBException);
    }

    @Test
    public void stopRemovesDownloadDir() throws Exception {
        SRBFileManagerThread job = new SRBFileManagerThread(urls("srb://hostA/zone/c.txt"), proxy);
        // The constructor already creates the download directory.
        assertTrue(job.getDownloadDir().exists());
        // Stopping a job that never started still marks it finished and deletes its directory.
        job.stopDownload();
        assertTrue(job.isFinished());
        assertFalse(job.getDownloadDir().exists());
    }
}
