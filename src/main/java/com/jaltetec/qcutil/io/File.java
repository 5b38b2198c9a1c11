package com.jaltetec.qcutil.io;

import com.jaltetec.qcutil.Progressable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A {@link java.io.File} which can also be unzipped, copied and deleted with all its content.
 */
public class File extends java.io.File {

    private static final long serialVersionUID = 1L;

    /**
     * Tells the <code>progressable</code> the status and the percent done; does nothing for null.
     */
    public static void report(Progressable progressable, String status, float percent) {

        if (progressable != null) {
            progressable.setProgressStatus(status);
            progressable.setProgressPercent(percent);
        }
    }

    public File(String pathname) {

        super(pathname);
    }

    public File(String parent, String child) {

        super(parent, child);
    }

    public File(java.io.File parent, String child) {

        super(parent, child);
    }

    /**
     * Returns the parent of the absolute path, so a bare file name has the working directory as
     * parent.
     */
    @Override
    public File getParentFile() {

        // Returns this class so the parent can still unzip, copy and delete recursively. It is
        // null only for a root.
        String parent = getAbsoluteFile().getParent();
        return parent == null ? null : new File(parent);
    }

    @Override
    public File[] listFiles() {

        // list() gives null when this isn't a readable directory, and that null is passed on.
        String[] names = list();
        if (names == null) {
            return null;
        }
        File[] files = new File[names.length];
        for (int counter = 0; counter < names.length; counter++) {
            files[counter] = new File(this, names[counter]);
        }
        return files;
    }

    /**
     * Extracts this zip file into <code>folder</code>.
     */
    public void unzip(File folder, Progressable progressable) throws IOException {

        ZipFile zip = new ZipFile(this);
        try {
            int counter = 0;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                // The percent is taken before each entry: with 4 entries they report 0, 25, 50 and
                // 75, and 100 follows the loop.
                report(progressable, "Extracting " + entry.getName(), 100f * counter++ / zip.size());
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Zip files needn't hold directory entries, so each file's parent folders are
                    // made here.
                    target.getParentFile().mkdirs();
                    Files.copy(zip.getInputStream(entry), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } finally {
            // Closed even when an entry fails, which leaves the entries before it extracted.
            zip.close();
        }
        report(progressable, "Extracted " + getName(), 100);
    }

    /**
     * Copies this file, or this folder with all its content, to <code>target</code>.
     */
    public void copy(File target, Progressable progressable) throws IOException {

        report(progressable, "Copying " + getName(), 0);
        if (isDirectory()) {
            target.mkdirs();
            // Children get no progressable, so only the top-level call reports.
            for (File file : listFiles()) {
                file.copy(new File(target, file.getName()), null);
            }
        } else {
            // Overwrites an existing target.
            Files.copy(toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        report(progressable, "Copied " + getName(), 100);
    }

    /**
     * Deletes this file, or this folder with all its content.
     * 
     * @return True if it was deleted.
     */
    public boolean deleteRecursive(Progressable progressable) {

        report(progressable, "Deleting " + getName(), 0);
        if (isDirectory()) {
            // Contents go first because delete() removes only empty folders. One child left behind
            // makes this delete, and the result, false.
            for (File file : listFiles()) {
                file.deleteRecursive(null);
            }
        }
        boolean deleted = delete();
        report(progressable, "Deleted " + getName(), 100);
        return deleted;
    }

}
