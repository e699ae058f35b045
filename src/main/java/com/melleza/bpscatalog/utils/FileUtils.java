package com.melleza.bpscatalog.utils;

import java.io.File;
import java.io.FileFilter;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileUtils {

    @Inject
    public FileUtils() {}

    public File createFile(String path) {
        return new File(path);
    }

    public File createFile(File parent, String name) {
        return new File(parent, name);
    }

    /**
     * Deletes the file, or the folder with everything in it. Entries that the filter accepts are
     * kept, with the folders that hold them; a null filter keeps nothing.
     *
     * @return true if the file is gone
     */
    public boolean recursiveDelete(File file, FileFilter keep) {
        if (keep != null && keep.accept(file))
            return false;

        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                recursiveDelete(child, keep);
        }
        return file.delete() || !file.exists();
    }
}
