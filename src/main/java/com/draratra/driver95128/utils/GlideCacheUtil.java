/*
 * Lazily created singleton that clears Glide's caches, choosing threads by the caller's looper.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

public class GlideCacheUtil {

    private static GlideCacheUtil instance;

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * Clears Glide's memory cache (main thread) and its disk cache (always off the main thread).
     */
    public void clearImageAllCache(Context context) {
        // The application context keeps the background thread from holding on to an activity.
        final Context appContext = context.getApplicationContext();
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so a caller on
        // a background thread clears only the disk cache.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(appContext).clearDiskCache();
        }
    }
}
