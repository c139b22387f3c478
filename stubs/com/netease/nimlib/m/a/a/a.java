// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): download listener (obfuscated name) of the project's downloader c; name = the file name given to
// the request, or its url.
package com.netease.nimlib.m.a.a;

public interface a {
    /** Started an attempt. */
    void a(String name);

    /** Bytes on disk so far (first the offset the attempt starts from). */
    void a(String name, long offset);

    /** Total length (0 when unknown). */
    void b(String name, long total);

    /** Completed. */
    void b(String name);

    /** Failed. */
    void a(String name, String error);

    /** Failed: the url has expired. */
    void b(String name, String message);
}
