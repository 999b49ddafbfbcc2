/*
 * Empties the app's cache directories by deleting their contents recursively, leaving the
 * directories themselves in place.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CleanMessageUtil {

    /**
     * Deletes the contents of the app's internal and external cache dirs.
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        // The external cache is touched only while external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            // A subdirectory's children are deleted first, because File.delete fails on a
            // non-empty directory.
            child.delete();
        }
    }
}
