/*
 * Opens its own Srb for the handler, sums getSize over all the handler's URLs into
 * handler.setSize, and closes the connection in a finally block whatever happens. As a Callable,
 * either the same handler or the first exception reaches whoever calls call() or reads its Future.
 */
package uk.ac.dl.srbapi.srb;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

import uk.ac.dl.srbapi.util.LogonType;

/**
 * Finds the total size of every URL of one handler, meaning one host and port, over its own
 * connection, and puts it into the handler's size. Nothing is downloaded.
 */
public class SRBSizeCallable implements Callable<SRBHandler> {

    private static Logger log = Logger.getLogger(SRBSizeCallable.class);
    private SRBHandler handler;

    public SRBSizeCallable(SRBHandler handler) {
        this.handler = handler;
    }

    public SRBHandler call() throws Exception {
        Srb srb = new Srb(handler.getDownloadDir().getAbsolutePath(), handler.getName());
        try {
            if (handler.getLogonType() == LogonType.CREDENTIAL_ONLY) {
                // The proxy must be non-null here, since its name is logged before connecting.
                log.info("Using " + handler.getProxy().getName() + " to logon");
                srb.connect(handler.getHostname(), handler.getPort(), handler.getProxy(), handler.getDefaultUser(), handler.getDefaultPass(), handler.getDefaultDomain());
            }

            long size = 0;
            for (SRBUrl srbUrl : handler.getSrbUrls()) {
                // A URL that does not exist throws FileNotFoundException from Srb.getSize, so the
                // size is never set and the exception leaves call().
                size += srb.getSize(srbUrl, handler.isFilesInFoldersOnly());
            }
            handler.setSize(size);
        } finally {
            // disconnect checks isConnected first, so it does nothing when connect failed or never
            // ran.
            srb.disconnect();
        }
        return handler;
    }
}
