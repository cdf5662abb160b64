/*
 * Deletes files and directory trees on disk and formats file sizes as readable text, using the
 * context from AppContextHolder. deleteFilesExcept walks a tree recursively, while
 * listExpiredFileNames removes stale entries from one directory and returns their base names.
 */
package app.util2;

import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;

import appcontext.AppContextHolder;

public abstract class FileUtils {
    /**
     * Returns true when the path is already absent or delete succeeds; a non-empty directory is
     * not removed and yields false.
     */
    public static boolean deleteFile(File file) {
        return !file.exists() || file.delete();
    }

    public static boolean deleteFile(String filePath) {
        return deleteFile(new File(filePath));
    }

    /**
     * The recursion removes regular files only, so directories, including the root, stay in place,
     * and a file matching excludeFileName is kept at any depth; delete results are ignored.
     */
    public static void deleteFilesExcept(File file, String excludeFileName) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFilesExcept(f, excludeFileName);
                }
            }
        } else {
            if (!file.getName().equals(excludeFileName)) {
                file.delete();
            }
        }
    }

    public static void deleteFilesExcept(String filePath, String excludeFileName) {
        deleteFilesExcept(new File(filePath), excludeFileName);
    }

    public static ArrayList listExpiredFileNames(File dir, int timeout) {
        // The cutoff is now minus timeout milliseconds; with a timeout of 60000, anything last
        // modified more than a minute ago is deleted.
        long currentTimeMillis = System.currentTimeMillis() - timeout;
        ArrayList arrayList = new ArrayList();
        if (dir.exists() && dir.isDirectory()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    if (file.lastModified() < currentTimeMillis) {
                        deleteFile(file);
                        String name = file.getName();
                        int dot = name.lastIndexOf(".");
                        // Only the last extension is stripped: "a.b.log" gives "a.b", and a name
                        // without a dot is kept whole.
                        arrayList.add(dot < 0 ? name : name.substring(0, dot));
                    }
                }
            }
        }
        return arrayList;
    }

    public static String getFileSizeStr(File file) {
        try {
            return Formatter.formatFileSize(AppContextHolder.getContext(), file.length());
        } catch (Exception e) {
            LogUtils.warn("FileUtils", "getFileSizeStr exception:" + e.getMessage());
            return null;
        }
    }
}
