package com.draratra.driver95128.utils;

import com.draratra.driver95128.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialized object per key, in a file of that name in the app's files dir.
 */
public class SerializeUtils {

    private static File getFile(String key) {
        return new File(MyApplication.getInstance().getFilesDir(), key);
    }

    /**
     * The object stored under key, or null when there is none or it can't be read.
     */
    public static synchronized Object readServiceListFromFile(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Stores obj under key; null clears the key.
     */
    public static synchronized void writeToFile(String key, Object obj) {
        File file = getFile(key);
        if (obj == null) {
            file.delete();
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
