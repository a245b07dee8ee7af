/*
 * Stand-in for the SRB client library, which no registry serves: a failure with an SRB error code.
 */
package edu.sdsc.grid.io.srb;

import java.io.IOException;

public class SRBException extends IOException {

    /** The stand-in's code for a path that names nothing. */
    public static final int NO_SUCH_FILE = -3000;

    private final int type;

    public SRBException(String message, int type) {
        super(message + " (SRB error " + type + ")");
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
