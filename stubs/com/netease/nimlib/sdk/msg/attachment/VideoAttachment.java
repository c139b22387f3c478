// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): video attachment.
package com.netease.nimlib.sdk.msg.attachment;

import java.util.Map;

public class VideoAttachment extends FileAttachment {
    private int width;
    private int height;
    private long duration;

    /** The thumbnail on disk (at getThumbPathForSave()), or null. */
    public String getThumbPath() {
        return thumbPath(false);
    }

    public String getThumbPathForSave() {
        return thumbPath(true);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void fill(Map<String, Object> json) {
        super.fill(json);
        json.put("w", width);
        json.put("h", height);
        json.put("dur", duration);
    }
}
