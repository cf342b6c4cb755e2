/*
 * Gzips a string's bytes, in the platform default charset (UTF-8 on Android), into a byte array.
 */
package it.welvotor.tss.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class CopressionUtil {
    public static byte[] compress(String data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(data.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(data.getBytes());
        // Closing writes the gzip trailer, so it must come before toByteArray.
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }
}
