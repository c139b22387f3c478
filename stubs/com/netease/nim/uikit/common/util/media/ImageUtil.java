// Replacement for the NetEase IM UI kit (not served by a registry): thumbnail display size.
package com.netease.nim.uikit.common.util.media;

public class ImageUtil {
    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Scales the picture so its long edge is at most maxEdge and, where that allows, its short edge at least minEdge. */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float maxEdge, float minEdge) {
        if (srcWidth <= 0 || srcHeight <= 0) return new ImageSize((int) minEdge, (int) minEdge);
        float scale = Math.min(maxEdge / Math.max(srcWidth, srcHeight), 1f);
        scale = Math.max(scale, Math.min(minEdge / Math.min(srcWidth, srcHeight), maxEdge / Math.max(srcWidth, srcHeight)));
        return new ImageSize(Math.round(srcWidth * scale), Math.round(srcHeight * scale));
    }
}
