/*
 * Compresses a string with Deflater at best compression and encodes the bytes as unpadded Base64;
 * unzipString reverses both steps. Both use the platform default charset, so a round trip keeps
 * the text only when that charset is the same on both ends.
 */
package com.draratra.driver95128.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflate字符串压缩、解压缩
 */
public class DeflaterUtils {

    public static String zipString(String unzipString) {
        Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
        compresser.setInput(unzipString.getBytes());
        compresser.finish();
        byte[] buf = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
        // deflate writes at most 256 bytes per call and returns the count written, so the loop
        // keeps draining output until the deflater reports finished.
        while (!compresser.finished()) {
            bos.write(buf, 0, compresser.deflate(buf));
        }
        compresser.end();
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_PADDING);
    }

    @Nullable
    public static String unzipString(String zipString) {
        // Null or empty input gives an empty string; null is returned only when inflating hits
        // malformed data.
        if (TextUtils.isEmpty(zipString)) {
            return "";
        }
        byte[] inputBytes = Base64.decode(zipString, Base64.NO_PADDING);
        Inflater decompresser = new Inflater();
        decompresser.setInput(inputBytes);
        byte[] buf = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
        try {
            while (!decompresser.finished()) {
                bos.write(buf, 0, decompresser.inflate(buf));
            }
        } catch (DataFormatException e) {
            e.printStackTrace();
            return null;
        } finally {
            decompresser.end();
        }
        return bos.toString();
    }

}
