/*
 * Stand-in for the SRB client library, which no registry serves: a file of this machine.
 */
package edu.sdsc.grid.io.local;

import java.io.File;

import edu.sdsc.grid.io.GeneralFile;

public class LocalFile extends GeneralFile {

    public LocalFile(String path) {
        super(new File(path));
    }
}
