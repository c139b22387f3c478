// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): a file attachment; downloads are saved under NIMClient.init's files dir /nim.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.NimCore;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileAttachment implements MsgAttachment {
    private String path;
    private long size;
    private String md5;
    private String url;
    private String extension;
    private String displayName;

    /** The file on disk (the local file sent, or the finished download), or null. */
    public String getPath() {
        return path != null && new File(path).exists() ? path : null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Where a download of this attachment is written: the save dir and getFileName(). */
    public String getPathForSave() {
        return new File(NimCore.I.saveDir(), getFileName()).getPath();
    }

    /** md5 (or a hash of the url) plus the extension. */
    public String getFileName() {
        String name = md5 != null && !md5.isEmpty() ? md5 : NimCore.md5(url != null ? url : String.valueOf(path));
        return extension != null && !extension.isEmpty() ? name + "." + extension : name;
    }

    protected String thumbPath(boolean forSave) {
        String p = new File(NimCore.I.saveDir(), "thumb_" + getFileName()).getPath();
        return forSave || new File(p).exists() ? p : null;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    protected void fill(Map<String, Object> json) {
        json.put("size", size);
        json.put("md5", md5);
        json.put("url", url);
        json.put("ext", extension);
        json.put("name", displayName);
    }

    @Override
    public String toJson(boolean send) {
        Map<String, Object> json = new HashMap<>();
        fill(json);
        if (!send) {
            json.put("path", path);
        }
        return new JSONObject(json).toString();
    }
}
