/*
 * Resolves a writable directory for downloads, extracts a file name from a URL, computes a file's
 * MD5 as hex text, and checks for or recursively deletes files. Every method is static and keeps
 * no state, and the name and MD5 helpers return an empty string instead of throwing.
 */
package com.ixneto.flutter.update.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    /**
     * Tries the app-specific external directory first, then a path built under the external
     * storage root, then the internal files directory, and creates the chosen directory if it is
     * missing before returning its absolute path.
     */
    public static String getSavePath(Context context, String path) {
        File filePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 应用专属外部存储目录
            filePath = context.getExternalFilesDir(path);
            if (filePath == null) {
                // 外部存储中按包名拼接的目录
                filePath = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + path);
            }
        }

        if (filePath == null) {
            filePath = new File(context.getFilesDir(), path);
        }

        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        return filePath.getAbsolutePath();
    }

    public static String getFileNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = "";
        try {
            int start = url.lastIndexOf("/") + 1;
            int end = url.lastIndexOf("?");
            if (end <= start) {
                end = url.length();
            }
            name = url.substring(start, end);
        } catch (Exception ignored) {
        }
        return name;
    }


    public static String getFileMD5Code(String filePath) {
        String value = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] buf = new byte[1024];
            int len;
            InputStream in = new FileInputStream(new File(filePath));

            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }

            // Signum 1 keeps the digest positive, and %032X pads to 32 uppercase hex digits so
            // leading zero bytes are not lost.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            value = String.format("%032X", bigInt);

            in.close();

        } catch (NoSuchAlgorithmException | IOException e) {
        }
        return value;
    }


    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static void deleteFile(String filePath) {
      deleteFile(new File(filePath));
    }
    
    public static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            // Children are deleted first because a directory is only removed once it is empty;
            // listFiles returns null when the directory cannot be read.
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            file.delete();
        }
    }
}
