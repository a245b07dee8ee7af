/*
 * Stand-in for the SRB client library, which no registry serves: the SRB path /a/b is the file
 * <srb.root>/a/b.
 */
package edu.sdsc.grid.io.srb;

import java.io.File;

import edu.sdsc.grid.io.GeneralFile;

public class SRBFile extends GeneralFile {

    private final SRBFileSystem fileSystem;
    private final String path;

    public SRBFile(SRBFileSystem fileSystem, String path) {
        super(new File(fileSystem.root, path));
        this.fileSystem = fileSystem;
        this.path = path;
    }

    File localFile() {
        return file;
    }

    public String getPermissions() {
        return (file.canRead() ? "r" : "-") + (file.canWrite() ? "w" : "-");
    }

    public String[] list() {
        String[] names = file.list();
        return names == null ? new String[0] : names;
    }

    public GeneralFile[] listFiles() {
        String[] names = list();
        GeneralFile[] files = new GeneralFile[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new SRBFile(fileSystem, path + "/" + names[i]);
        }
        return files;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long length() {
        return file.length();
    }

    public String getName() {
        return file.getName();
    }

    @Override
    public String toString() {
        return path;
    }
}
