/*
 * Runs the downloads for one handler on an executor thread. It opens an Srb session into the
 * handler's download directory, fetches each of the handler's URLs, and disconnects. It then
 * returns the same handler, so the caller can read the flags written on it, such as whether the
 * result was a single file.
 */
package uk.ac.dl.srbapi.srb;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

import uk.ac.dl.srbapi.util.LogonType;

public class SRBDownloadCallable implements Callable<SRBHandler> {

  private static Logger log = Logger.getLogger(SRBDownloadCallable.class);
    private String name;
    private SRBHandler handler;
    private Srb srb = null;

    public SRBDownloadCallable(SRBHandler handler) {
        this.name = handler.getName();
        this.handler = handler;

    }

    public SRBHandler call() throws Exception {
        try {


            srb = new Srb(handler.getDownloadDir().getAbsolutePath(), handler.getName());
            // A connection is opened only for the credential-only logon type, using the handler's
            // proxy and its default user, password and domain.
            if (handler.getLogonType() == LogonType.CREDENTIAL_ONLY) {
                log.info("Using " + handler.getProxy().getName() + " to logon");
                srb.connect(handler.getHostname(), handler.getPort(), handler.getProxy(), handler.getDefaultUser(), handler.getDefaultPass(), handler.getDefaultDomain());
                log.info("Connected status: " + srb.isConnected());
            }

            //check if only 1 srbfile
            if (handler.getSrbUrls().size() == 1 && srb.isFile(handler.getSrbUrls().iterator().next())) {
                handler.setIsSingleFile(true);
            }

            //download files
            for (SRBUrl srbUrl : handler.getSrbUrls()) {
                log.trace(srbUrl.getPath() + " : files only? " + handler.isFilesInFoldersOnly());

                // The error filter is passed only when one was set and the handler is not flagged
                // as a single download.
                if (handler.getSrbLogErrors() != null && !handler.isSingleDownload()) {
                    srb.getFile(srbUrl, handler.isFilesInFoldersOnly(), handler.getSrbLogErrors());
                } else {

                    srb.getFile(srbUrl, handler.isFilesInFoldersOnly());
                }
            }

            //disconnect
            srb.disconnect();
            
        } finally {
            // Runs on success and on failure, so the session is closed even when a download
            // throws.
            if (srb != null) {
                srb.disconnect();
            }
        }
        return handler;
    }

    @Override
    protected void finalize() throws Throwable {       
        try {          
            if (srb.isConnected()) {
                srb.disconnect();
            }

        } finally {
            super.finalize();
        }
    }
}
