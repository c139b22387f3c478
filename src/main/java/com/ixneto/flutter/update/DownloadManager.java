/*
 * Downloads one URL into a file on a background thread and reports status codes back on the main
 * thread. start() spawns a thread that runs run(), which streams the response into
 * savePath/fileName in 1 KB chunks. Each status is posted as an empty Message to a main-looper
 * Handler, which forwards the code and the shared progress field to the registered
 * DownloadListener. cancel() sets a volatile flag that the copy loop checks after each write, and
 * any error raises the same flag.
 */
package com.ixneto.flutter.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager implements Runnable {
    /**
     * Status codes sent as Message.what and passed on to onResult; getStatusString maps each one
     * to a display text.
     */
    public static final int DOWN_START = 1;
    public static final int DOWN_LOADING = 2;
    public static final int DOWN_FINISH = 3;
    public static final int DOWN_ERROR = 4;
    public static final int DOWN_CANCEL = 5;

    private Thread downLoadThread;
    private final String downloadUrl;
    private final String savePath;
    private final String fileName;
    /**
     * Whole percent written by the download thread and read by the main-thread handler when a
     * message is delivered, so a listener may see a higher value than when the message was sent.
     */
    private int progress;
    /**
     * Volatile because cancel() and isDownloading() run on threads other than the copy loop that
     * reads it.
     */
    private volatile boolean interceptFlag = false;

    Handler handler;

    DownloadListener downloadListener;

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public interface DownloadListener {
        void onResult(int status, int progress);
    }

    public DownloadManager(String downloadUrl, String savePath, String fileName) {
        this.downloadUrl = downloadUrl;
        this.savePath = savePath;
        this.fileName = fileName;
        // Bound to the main looper so listener callbacks run on the UI thread whichever thread
        // posts the message; an exception from the listener is printed and swallowed so it cannot
        // break message handling.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (downloadListener != null) {
                    try {
                        downloadListener.onResult(msg.what,progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public boolean start() {
        // The thread field is never cleared, so each instance downloads at most once and a second
        // call returns false.
        if (downLoadThread != null) {
            return false;
        }

        // Reset before the thread starts so the first DOWN_LOADING event fires as soon as the
        // percent rises above zero.
        progress = 0;
        interceptFlag = false;
        downLoadThread = new Thread(this);
        downLoadThread.start();

        return true;
    }

    public boolean isDownloading() {
        // True from start() until cancel() or a failure in run() raises the flag.
        return !interceptFlag && downLoadThread != null;
    }

    public void cancel() {
        interceptFlag = true;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        // 下载的URL地址
        try {
            handler.sendEmptyMessage(DOWN_START);
            URL url = new URL(downloadUrl);
            // 打开HTTP连接
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // 获取文件大小
            int length = conn.getContentLength();
            // 获取输入流
            is = conn.getInputStream();

            File dirFile = new File(savePath);
            // 判断文件目录是否存在
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File file = new File(savePath, fileName);
            // 输出流
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            int len;
            while (true) {
                len = is.read(buffer);
                count += len;
                // Percent of the Content-Length; e.g. with length 2048, the first 1024-byte read
                // gives count 1024 and 50. The float cast keeps the division from truncating to 0.
                int tmpProgress = (int) (((float) count / length) * 100);
                // 下载进度
                if (progress < tmpProgress) {
                    progress = tmpProgress;
                    handler.sendEmptyMessage(DOWN_LOADING);
                }

                // A read of zero or fewer bytes ends the copy as finished.
                if (len <= 0) {
                    handler.sendEmptyMessage(DOWN_FINISH);
                    break;
                }

                fos.write(buffer, 0, len);

                // Checked after the write, so the chunk just read stays in the file when a cancel
                // stops the loop.
                if (interceptFlag) {
                    break;
                }
            }

            if (interceptFlag) {
                handler.sendEmptyMessage(DOWN_CANCEL);
            }

            fos.flush();
            fos.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Raising the flag on failure makes isDownloading() report false.
            interceptFlag = true;
            handler.sendEmptyMessage(DOWN_ERROR);
        } finally {
            // The streams are closed here as well, so they are released when an exception skips
            // the closes above; close errors are ignored.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    public static String getStatusString(int status) {
        // Any code other than the five constants yields the empty string.
        String statusString = "";
        switch (status) {
            case DownloadManager.DOWN_START:
                statusString = "开始下载";
                break;
            case DownloadManager.DOWN_LOADING:
                statusString = "下载中";
                break;
            case DownloadManager.DOWN_FINISH:
                statusString = "下载完成";
                break;
            case DownloadManager.DOWN_ERROR:
                statusString = "下载出错，请检查网络和下载地址";
                break;
            case DownloadManager.DOWN_CANCEL:
                statusString = "下载已取消";
                break;
        }

        return statusString;
    }
}
