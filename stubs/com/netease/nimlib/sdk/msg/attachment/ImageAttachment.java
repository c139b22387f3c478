// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): image attachment.
package com.netease.nimlib.sdk.msg.attachment;

import java.util.Map;

public class ImageAttachment extends FileAttachment {
    private int width;
    private int height;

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

    @Override
    protected void fill(Map<String, Object> json) {
        super.fill(json);
        json.put("w", width);
        json.put("h", height);
    }
}
