/*
 * Reads and writes whole files and closes or releases resources without letting errors escape. The
 * read and write methods print any failure and rethrow it as IllegalArgumentException. The close
 * and delete helpers only print failures, so they can be called from finally blocks.
 */
package org.quatetix.tv.player.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

public class IOUtils {

    /**
     * Overwrites any existing content, because FileOutputStream is opened without append.
     */
    public static void writeText(File writeTo, String text, Charset charset) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(writeTo);
            out.write(text.getBytes(charset));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        } finally {
            IOUtils.close(out);
        }
    }

    /**
     * Failures come from readBytes as IllegalArgumentException.
     */
    public static String readText(File readFrom, Charset charset) {
        byte[] bytes = readBytes(readFrom);
        return new String(bytes, charset);
    }

    public static byte[] readBytes(File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int i = -1;
            // Sized to the file's length up front so the buffer usually doesn't have to grow while
            // reading.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int)file.length());
            while ((i = inputStream.read(buffer)) != -1) {
                if(i > 0) {
                    out.write(buffer, 0, i);
                }
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        } finally {
            IOUtils.close(inputStream);
        }
    }

    public static void close(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletion that fails and returns false goes unreported; only a thrown exception is printed.
     */
    public static void delete(File file) {
        if(file != null) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void close(HttpURLConnection connection) {
        if(connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
