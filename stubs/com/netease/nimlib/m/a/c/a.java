// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): file helpers (obfuscated name) of the project's downloader c.
package com.netease.nimlib.m.a.c;

import java.io.File;

public class a {

    /** Creates the folders of the file at path; the file, or null when they can't be made. */
    public static File a(String path) {
        File file = new File(path);
        File dir = file.getAbsoluteFile().getParentFile();
        return dir == null || dir.isDirectory() || dir.mkdirs() ? file : null;
    }

    /** Deletes the file at path. */
    public static void b(String path) {
        new File(path).delete();
    }
}
