/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the app's
 * cache directories and cache file names.
 */
package cn.drabevex.easyandroid.util.file;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {

    /** files/data, for data the app keeps. */
    public static String getCacheDataDir(Context context) {
        return dir(context, "data");
    }

    /** files/tmp, for work files. */
    public static String getCacheTmpDir(Context context) {
        return dir(context, "tmp");
    }

    /** A file name derived from the text (its MD5 in hex). */
    public static String getCacheEnCodeString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
