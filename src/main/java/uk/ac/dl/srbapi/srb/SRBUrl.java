package uk.ac.dl.srbapi.srb;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * An SRB URL, srb://host[:port]/path. Two URLs are equal when host, port and path are.
 */
public class SRBUrl {

    /** SRB's usual port, used where the URL gives none. */
    public static final int DEFAULT_PORT = 5544;

    private final String url;
    private final String host;
    private final int port;
    private final String path;

    public SRBUrl(String url) throws MalformedURLException {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException ex) {
            // Syntax errors, such as a space in the path, are rethrown as MalformedURLException so
            // callers catch a single type.
            throw new MalformedURLException(ex.getMessage());
        }
        // srb:/zone/f.dat parses but has no host, so it is rejected here.
        if (!"srb".equals(uri.getScheme()) || uri.getHost() == null) {
            throw new MalformedURLException("Not an srb://host/path URL: " + url);
        }
        this.url = url;
        this.host = uri.getHost();
        // URI reports a missing port as -1.
        this.port = (uri.getPort() == -1) ? DEFAULT_PORT : uri.getPort();
        this.path = uri.getPath();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    /**
     * The key that downloads are grouped by, host:port.
     */
    public String getHostAndPort() {
        return host + ":" + port;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SRBUrl)) {
            return false;
        }
        SRBUrl that = (SRBUrl) other;
        return host.equals(that.host) && port == that.port && path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return (getHostAndPort() + path).hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
