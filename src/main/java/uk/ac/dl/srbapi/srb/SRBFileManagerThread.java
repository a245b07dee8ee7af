/*
 * Downloads a set of SRB URLs on a background thread and leaves the result in one file. run()
 * groups the URLs by host and port and builds one handler per group. Unless a size was given, it
 * measures the total size with SRBSizeCallable tasks, then downloads with SRBDownloadCallable
 * tasks on a bounded thread pool. While downloading, a daemon thread polls the size of the
 * download directory so getPercentageComplete can report progress. A single downloaded file is
 * returned as is; otherwise the directory is zipped and removed, and callers poll isFinished
 * before reading getFile, getException and the timing figures.
 */
package uk.ac.dl.srbapi.srb;

import edu.sdsc.grid.io.srb.SRBException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.log4j.Logger;
import org.ietf.jgss.GSSCredential;

import uk.ac.dl.srbapi.util.Constants;
import uk.ac.dl.srbapi.util.IOTools;
import uk.ac.dl.srbapi.util.LogonType;

public class SRBFileManagerThread extends GenericSRB {

    private static Logger log = Logger.getLogger(SRBFileManagerThread.class);
    private boolean concurrentDownloads = true;
    private boolean gotTotalSize = false;
    /**
     * Volatile because run() or stopDownload() write these flags while the counter thread and
     * polling callers read them from other threads.
     */
    private volatile boolean isfinished = false;
    private volatile boolean copied = false;
    private volatile boolean isfinisheddownloading = false;
    private Exception exception;
    private boolean singleDownload = false;
    private ExecutorService downloadExecutor = null;
    private ExecutorService sizeExecutor = null;
    private boolean isSingleFile = false;
    private LogonType logonType = LogonType.CREDENTIAL_ONLY;

    private boolean isFinishedDownloading() {
        return isfinisheddownloading;
    }

    public boolean isFinished() {
        return isfinished;
    }

    public Exception getException() {
        return exception;
    }

    public SRBFileManagerThread(Collection<SRBUrl> srbURLs, GSSCredential credential) {
        this.proxy = credential;
        setSrbURLs(srbURLs);
        // A random number is appended to the name so that separate instances get their own
        // directory in practice; SRBUtil.setDownloadDir maps that name to the File used.
        setDownloadDir(SRBUtil.setDownloadDir(Constants.DOWNLOAD_DIR + Math.random()));
        checkSingleDownload(srbURLs);
    }

    public SRBFileManagerThread(Collection<SRBUrl> srbURLs, GSSCredential credential, boolean concurrentDownloads) {
        this.proxy = credential;
        setSrbURLs(srbURLs);
        this.concurrentDownloads = concurrentDownloads;
        setDownloadDir(SRBUtil.setDownloadDir(Constants.DOWNLOAD_DIR + Math.random()));
        checkSingleDownload(srbURLs);
    }

    /**
     * A nonzero byte count presets the total size, so run() skips the size lookup on the servers.
     */
    public SRBFileManagerThread(Collection<SRBUrl> srbURLs, long bytes, GSSCredential credential, boolean concurrentDownloads) {
        this.proxy = credential;
        setSrbURLs(srbURLs);
        this.concurrentDownloads = concurrentDownloads;
        setTotalsize(bytes);
        setDownloadDir(SRBUtil.setDownloadDir(Constants.DOWNLOAD_DIR + Math.random()));
        checkSingleDownload(srbURLs);
    }

    /**
     * Exactly one URL overall marks a single download, which makes each download task skip the
     * error filter.
     */
    private void checkSingleDownload(Collection<SRBUrl> srbURLs) {
        if (srbURLs.size() == 1) {
            singleDownload = true;
        }
    }

    /**
     * Progress is capped at 99 until isFinished is seen, and 1 is reported while the total is
     * unknown or the ratio rounds to 0. For example, 512 of 1024 bytes gives 50, while 1020 of
     * 1024 rounds to 100 and is reported as 99.
     */
    public int getPercentageComplete() {

        if (isFinishedDownloading()) {
            return 99;
        }

        // The downloaded size comes from the counter thread polling the directory, so it can match
        // the total before the tasks have returned.
        if ((getTotalsize() != 0 && getTotalsize() == getDownloadsize())) {
            this.copied = true;
            return 99;
        }

        if (getTotalsize() == 0) {
            return 1;
        } else {
            log.info("Downloaded " + getDownloadsize() + " bytes from a total of " + getTotalsize() + " bytes");
            int percent = Math.round(((float) getDownloadsize() / (float) getTotalsize()) * 100f);

            if (percent == 100) {
                return 99;
            }

            if (percent == 0) {
                return 1;
            }
            return percent;
        }
    }

    /**
     * Makes one handler per host-and-port group and copies this object's settings into it. Each
     * handler is named after the host and port of its group's first URL.
     */
    private Collection<SRBHandler> getHandlers(Collection<Collection<SRBUrl>> collectionSRBUrls) {


        Collection<SRBHandler> handlers = new ArrayList<SRBHandler>();

        //for each host and port
        for (Collection<SRBUrl> srbUrls : collectionSRBUrls) {

            SRBHandler handler = new SRBHandler();
            handler.setDownloadDir(getDownloadDir());
            handler.setLogonType(logonType);
            handler.setFilesInFoldersOnly(isFolderFileOnly());

            // Only the credential-only logon type gets the proxy, which matches the download task,
            // since that task connects only in this case.
            if (logonType == LogonType.CREDENTIAL_ONLY) {
                handler.setProxy(proxy);
            }


            handler.setSingleDownload(this.singleDownload);
            handler.setDefaultDomain(getDefaultDomain());
            handler.setDefaultUser(getDefaultUser());
            handler.setDefaultPass(getDefaultPass());
            handler.setSrbLogErrors(getSrbLogErrors());
            handler.setName(srbUrls.iterator().next().getHostAndPort());
            handler.setSrbUrls(srbUrls);
            handlers.add(handler);
        }

        return handlers;
    }

    /**
     * Sets the finished flags first, which also ends the counter thread's loop. Each executor then
     * gets an orderly shutdown, a two-second wait, and shutdownNow if tasks are still running. The
     * download directory is deleted unless the result was a single file, the thread is stopped,
     * and every exception here is swallowed.
     */
    public void stopDownload() {

        try {
            this.isfinisheddownloading = true;
            this.isfinished = true;
            if (sizeExecutor != null && !sizeExecutor.isTerminated()) {
                log.trace("size Executor not finsihed, shutdown()");
                sizeExecutor.shutdown();
                try {
                    Thread.sleep(2000);
                    if (!sizeExecutor.isTerminated()) {
                        log.trace("size Executor not finsihed, shutdownNow()");
                        sizeExecutor.shutdownNow();
                    }
                } catch (Exception ex) {
                }
            }


            if (downloadExecutor != null && !downloadExecutor.isTerminated()) {
                log.trace("download Executor not finsihed, shutdown()");
                downloadExecutor.shutdown();
                try {
                    Thread.sleep(2000);
                    if (!downloadExecutor.isTerminated()) {
                        log.trace("download Executor not finsihed, shutdownNow()");
                        downloadExecutor.shutdownNow();
                    }
                } catch (Exception ex) {
                }
            }
            if (!isSingleFile && downloadDir.exists()) {
                log.trace("Deleted: " + downloadDir.getAbsolutePath() + "? " + IOTools.deleteDirectory(downloadDir));
            }
            stop();
        } catch (Exception d) {
        }

    }

    @Override
    public void run() {

        //sort by locations
        HashMap<String, Collection<SRBUrl>> hashmapSRBUrls = sortByLocations(getSrbURLs());

        // Each value is one group of URLs that share a host and port.
        Collection<Collection<SRBUrl>> collectionSRBUrls = hashmapSRBUrls.values();

        //create handlers
        Collection<SRBHandler> handlers = getHandlers(collectionSRBUrls);



        // starttime, findsizetime and totaltime feed the timing and rate figures in GenericSRB;
        // getTimeStats reports nothing while any of them is still 0.
        starttime = System.currentTimeMillis();

        if (getTotalsize() == 0) {
            try {
                //now go an find out size
                setTotalsize(getTotalDownloadSize(handlers));

            } catch (ExecutionException ex) {
                log.warn("Exception getting file size", ex);

                // The task's own exception is stored when it is an Exception; otherwise the
                // ExecutionException wrapper is kept.
                if (ex.getCause() instanceof Exception) {
                    exception = (Exception) ex.getCause();
                } else {
                    exception = ex;
                }

                isfinished = true;
                // Returning here leaves totaltime at 0 and downloadedSRBFiles unset, so callers
                // see only isFinished and the exception.
                return;

            } catch (Exception e) {
                log.warn("Exception getting file size", e);
                exception = e;
                isfinished = true;
                return;
            }
        }

        findsizetime = System.currentTimeMillis();

        // The counter thread runs until isfinisheddownloading is set, which each path below sets,
        // on success or on failure.
        createCounterThread(getDownloadDir());

        try {
            //all sizes are got, now do download
            this.isSingleFile = downloadSRBFiles(handlers);
            this.isfinisheddownloading = true;

        } catch (ExecutionException exex) {
            log.warn("Exception downloading files", exex);

            log.info("Deleted dir: " + downloadDir.getAbsolutePath() + "? " + IOTools.deleteDirectory(downloadDir));

            // Only an SRBException cause is unwrapped here; any other cause stays inside the
            // ExecutionException.
            if (exex.getCause() instanceof SRBException) {
                exception = (SRBException) exex.getCause();
            } else {
                exception = exex;
            }

            totaltime = System.currentTimeMillis();
            isfinisheddownloading = true;
            isfinished = true;
            return;

        } catch (Exception ex) {
            log.warn("Exception downloading files", ex);

            log.info("Deleted dir: " + downloadDir.getAbsolutePath() + "? " + IOTools.deleteDirectory(downloadDir));

            exception = ex;
            totaltime = System.currentTimeMillis();
            isfinisheddownloading = true;
            isfinished = true;
            return;
        }

        try {

            // isSingleFile is true only when one host group downloaded one URL that the server
            // reported as a file; the file taken is the first entry listed in the download
            // directory.
            if (this.isSingleFile) {
                //there is only one file
                this.downloadedSRBFiles = downloadDir.listFiles()[0];
            } else {
                //dir is made, so zip
                zipFile();
            }

        } catch (Exception ex) {
            log.warn("Error zipping directory: " + downloadDir);
            //delete directory
            log.info("Deleted dir: " + downloadDir.getAbsolutePath() + "? " + IOTools.deleteDirectory(downloadDir));
            exception = ex;
            // The return still runs the finally block, which sets totaltime and isfinished.
            return;

        } finally {
            // After zipping only the zip file is kept, while a single downloaded file stays in its
            // directory because it is the result.
            if (!isSingleFile) {
                //delete directory
                log.info("Deleted dir: " + downloadDir.getAbsolutePath() + "? " + IOTools.deleteDirectory(downloadDir));
            }
            totaltime = System.currentTimeMillis();
            isfinished = true;
        }

    }

    /**
     * Polls the directory's total size into downloadsize once a second; exceptions from sizing or
     * sleeping are ignored and the loop carries on.
     */
    private void createCounterThread(final File file_directory) {

        Thread count = new Thread() {

            @Override
            public void run() {
                log.info("Starting counter thread on directory: " + file_directory);

                while (!isFinishedDownloading()) {
                    try {
                        setSize(IOTools.getSize(file_directory));
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                    }
                }

                log.info("Ending counter thread");
            }
        };
        // A daemon thread, so this poller never keeps the JVM alive by itself.
        count.setDaemon(true);
        count.start();
    }

    /**
     * Runs one SRBDownloadCallable per handler and returns true only when there was a single
     * handler and its task flagged a single file.
     */
    private boolean downloadSRBFiles(Collection<SRBHandler> handlers) throws Exception {

        boolean isFile = false;
        try {

            Collection<Callable<SRBHandler>> srbDownloads = new ArrayList<Callable<SRBHandler>>();

            for (SRBHandler srbHandle : handlers) {
                srbDownloads.add(new SRBDownloadCallable(srbHandle));
            }

            log.trace("Concurrent downloads? " + this.concurrentDownloads);
            if (this.concurrentDownloads) {
                // Concurrent mode uses one thread per host group, up to four, so six groups share
                // four threads; sequential mode uses one thread.
                if (handlers.size() > 4) {
                    downloadExecutor = new ScheduledThreadPoolExecutor(4);
                } else {
                    downloadExecutor = new ScheduledThreadPoolExecutor(handlers.size());
                }

            } else {
                downloadExecutor = new ScheduledThreadPoolExecutor(1);
            }

            // invokeAll blocks until every task has finished, normally or with an exception, and a
            // task's exception surfaces as an ExecutionException from future.get.
            List<Future<SRBHandler>> listFutures = downloadExecutor.invokeAll(srbDownloads);

            //check being completes
            boolean finished = true;

            do {
                for (Future<SRBHandler> future : listFutures) {
                    if (!future.isDone()) {
                        log.trace("Not finished downloading yet");
                        finished = false;
                        Thread.sleep(1000);
                        break;
                    } else {
                        // With several handlers this keeps only the last future's flag, which goes
                        // unused because more than one handler returns false.
                        isFile = future.get().isSingleFile();
                        log.trace(future.get().getName() + " is finished downloading files:  IsSingleFile? " + isFile);

                    }

                }
            } while (finished == false);
            log.info("Finished downloading all files.");

            if (handlers.size() == 1) {
                //single client
                return isFile;
            } else {
                return false;
            }

        } finally {
            // The executor is shut down on every path, including when a task failed.
            downloadExecutor.shutdown();
        }
    }

    /**
     * Sums the sizes that each SRBSizeCallable writes onto its handler, using the same pool sizing
     * as the download step.
     */
    private long getTotalDownloadSize(Collection<SRBHandler> handlers) throws Exception {

        log.debug("Checking total size");
        long size = 0;
        try {

            Collection<Callable<SRBHandler>> srbSizes = new ArrayList<Callable<SRBHandler>>();

            for (SRBHandler srbHandle : handlers) {
                srbSizes.add(new SRBSizeCallable(srbHandle));
            }

            log.trace("Concurrent downloads? " + this.concurrentDownloads);
            if (this.concurrentDownloads) {
                if (handlers.size() > 4) {
                    sizeExecutor = new ScheduledThreadPoolExecutor(4);
                } else {
                    sizeExecutor = new ScheduledThreadPoolExecutor(handlers.size());
                }

            } else {
                sizeExecutor = new ScheduledThreadPoolExecutor(1);
            }

            List<Future<SRBHandler>> listFutures = sizeExecutor.invokeAll(srbSizes);

            //check being completes
            boolean finished = true;

            do {
                for (Future<SRBHandler> future : listFutures) {
                    if (!future.isDone()) {
                        log.trace("Not finished getting sizes yet");
                        finished = false;
                        Thread.sleep(1000);
                        break;
                    } else {
                        log.trace(future.get().getName() + " is finished getting size");
                    }

                }
            } while (finished == false);

            // get rethrows any failed size task as an ExecutionException, which run() unwraps.
            for (Future<SRBHandler> future : listFutures) {
                size += future.get().getSize();
                log.info(future.get().getSrbUrls() + " size is: " + future.get().getSize());
            }

            log.info("Total size is: " + size + " bytes");

            return size;
        } finally {
            sizeExecutor.shutdown();
        }

    }

    /**
     * Groups URLs by host and port so each server gets one handler and one Srb session. Each group
     * is a HashSet, so URLs equal under SRBUrl's equals and hashCode are kept once.
     */
    private HashMap<String, Collection<SRBUrl>> sortByLocations(Collection<SRBUrl> srbUrls) {
        HashMap<String, Collection<SRBUrl>> hostsAndPorts = new HashMap<String, Collection<SRBUrl>>();

        for (SRBUrl srburl : srbUrls) {
            if (hostsAndPorts.containsKey(srburl.getHostAndPort())) {
                hostsAndPorts.get(srburl.getHostAndPort()).add(srburl);
            } else {
                Collection<SRBUrl> newurls = new HashSet<SRBUrl>();
                newurls.add(srburl);
                hostsAndPorts.put(srburl.getHostAndPort(), newurls);
            }
        }
        return hostsAndPorts;
    }
}
