/*
 * Downloads one image URL to a file on a background thread and reports its status on the main
 * thread. start fills in a default folder and a timestamped file name, removes anything already at
 * that path, then launches run. run streams the response into the file and posts status codes to
 * handler. handler passes each code, with the current progress, to the listener and on finish
 * triggers a gallery scan. Static helpers cover recursive deletion, the choice of folder and name,
 * media rescans, the app settings screen and status text.
 */
package com.ixneto.flutter.save_image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;

public class ImageDownloadManager implements Runnable {

    /**
     * Status codes are posted as Message.what and passed to DownloadListener.onResult;
     * getStatusString maps them to text.
     */
    public static final int DOWN_START = 1;

    public static final int DOWN_LOADING = 2;

    public static final int DOWN_FINISH = 3;

    public static final int DOWN_ERROR = 4;

    public static final int DOWN_CANCEL = 5;

    //取消或出错标志
    private volatile boolean interceptFlag = false;

    /**
     * Only startDownload assigns this field and nothing clears it, so each instance downloads at
     * most once; a later start returns false even after the download finished or was cancelled.
     */
    private Thread downLoadThread;// 下载线程

    /**
     * Holds the highest whole percentage reached so far. It is written by the download thread and
     * read on the main thread when each message is handled, so the listener sees the latest value,
     * which can be ahead of the message it arrives with.
     */
    private int progress;// 下载进度

    private String downloadUrl;//下载地址
    private String savePath;//保存的路径
    private String fileName; //保存的文件名

    /**
     * May be null. getSavePath needs it only when no external storage is mounted.
     */
    private Context context;

    public ImageDownloadManager(String url) {
        this(null, url);
    }

    public ImageDownloadManager(Context context, String url) {
        this(context, url, null, null);
    }

    public ImageDownloadManager(Context context, String url, String savePath, String fileName) {
        this.context = context;
        this.downloadUrl = url;
        this.savePath = savePath;
        this.fileName = fileName;
    }

    /**
     * Call this before start: the handler reads the field when each message arrives, and messages
     * handled while it is still unset reach no listener.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }


    /**
     * Returns false and does nothing if this instance already launched a thread. Otherwise missing
     * savePath and fileName are filled in, and anything already at the target path is deleted
     * first, including a directory of that name, which would otherwise make opening the output
     * stream fail.
     */
    public boolean start() {
        if (downLoadThread != null) {
            return false;
        }
        if (TextUtils.isEmpty(savePath)) {
            savePath = getSavePath(context);
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = getFileNameByUrl(downloadUrl);
        }
        File file = new File(savePath, fileName);
        if (file.exists()) {
            deleteFile(file);
        }
        return startDownload();
    }

    private boolean startDownload() {
        if (downLoadThread != null) {
            return false;
        }
        // Progress and the cancel flag are reset before the thread starts, so run counts from zero
        // and an earlier cancel does not stop it.
        progress = 0;
        interceptFlag = false;
        downLoadThread = new Thread(this);
        downLoadThread.start();
        return true;
    }

    public boolean isDownloading() {
        // True from start until cancel or an error raises the flag. A download that completes
        // normally still reports true, because success changes neither the flag nor the thread
        // field.
        return !interceptFlag && (downLoadThread != null);
    }


    public void cancel() {
        // Only raises the flag. run tests it after each chunk, so writing stops at the next loop
        // check and DOWN_CANCEL is posted; the partly written file stays on disk.
        interceptFlag = true;
    }

    public static interface DownloadListener {
        void onResult(int status, int progress);
    }

    DownloadListener downloadListener;

    /**
     * Bound to the main looper, so the listener, the media scan and the toast run on the UI thread
     * even though run posts from the download thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (downloadListener != null) {
                try {
                    downloadListener.onResult(msg.what, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The gallery scan and the toast run only on DOWN_FINISH. Both use context, so an
            // instance built without one skips them.
            if (msg.what == DOWN_FINISH && context != null) {
                updateMediaStore(context);
                //下载完成
                Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // DOWN_START goes out before connecting, so a bad URL produces DOWN_START followed by
            // DOWN_ERROR.
            handler.sendEmptyMessage(DOWN_START);
            URL url = new URL(downloadUrl);
            conn =
                    (HttpURLConnection) url.openConnection();
            conn.connect();
            // 获取文件大小
            int length = conn.getContentLength();
            is = conn.getInputStream();

            // mkdir creates only the last folder level; getSavePath has already built the default
            // folder with mkdirs.
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdir();
            }
            File imageFile = new File(savePath, fileName);
            fos = new FileOutputStream(imageFile);
            int count = 0;
            byte buf[] = new byte[1024];

            do {
                int numread = is.read(buf);
                count += numread;
                // This is the percentage of the reported content length. With length 2048, the
                // first 1024-byte read gives count 1024 and progress 50, and the second gives 100.
                // When the server sends no length, getContentLength is -1, the result is negative
                // and never beats the stored value, so no DOWN_LOADING is posted.
                int progress =
                        (int) (((float) count / length) * 100);
                // 更新进度

                if (progress > this.progress) {
                    // A message is posted only when the value rises by at least one whole percent,
                    // which limits how many DOWN_LOADING messages reach the main thread.
                    this.progress = progress;
                    handler.sendEmptyMessage(DOWN_LOADING);
                }

                // read returns -1 at end of stream, so a non-positive count ends the loop as a
                // finished download, and nothing is written on that pass.
                if (numread <= 0) {
                    // 下载完成
                    handler.sendEmptyMessage(DOWN_FINISH);
                    break;
                }
                fos.write(buf, 0, numread);
            }
            while (!interceptFlag);
            // The flag can be set here only if cancel stopped the loop, because the finish path
            // breaks out with the flag still false.
            if (interceptFlag) {
                handler.sendEmptyMessage(DOWN_CANCEL);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (Exception e) {
            // Any failure, whether connecting, reading or opening the file, raises the flag so
            // isDownloading turns false, then posts DOWN_ERROR.
            e.printStackTrace();
            interceptFlag = true;
            handler.sendEmptyMessage(DOWN_ERROR);
        } finally {
            // Closes any stream still open after an error, then always drops the connection.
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

    /**
     * 删除文件（单个文件；文件夹）
     *
     * @param file
     */
    public static void deleteFile(File file) {
        // Files are deleted directly. Directories are emptied depth first, because a directory
        // that still has children cannot be deleted.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null for a directory it cannot read, which is then deleted
            // directly like an empty one.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (File childFile : childFiles) {
                deleteFile(childFile);
            }
            file.delete();
        }
    }

    public static String getSavePath(Context context) {
        File root = null;
        // 判断是否存在sd卡
        boolean sdCardExist =
                Environment.MEDIA_MOUNTED
                        .equals(Environment.getExternalStorageState());
        // With external storage mounted, the folder is DCIM/Pictures under its root. Otherwise the
        // app's internal files directory is used, which needs a non-null context.
        if (sdCardExist) {//如果有sd卡
            root = new File(Environment.getExternalStorageDirectory(), "DCIM/Pictures");
        }
        // 如果没有sd卡
        if (root == null) {
            root = context.getFilesDir();
        }
        // 如果文件夹不存在则创建
        if (!root.exists()) {
            // mkdirs creates the whole chain, so DCIM need not exist yet.
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    /**
     * 获取文件名命名规则 “IMG_” + 时间戳 + 图片扩展名
     *
     * @param url 图片下载路径
     * @return
     */
    public static String getFileNameByUrl(String url) {
        String ext = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                // 去除 图片地址参数
                int start = url.lastIndexOf("/") + 1;
                // For "a/b.png?x=1", start points past the last slash and end at '?', which gives
                // "b.png". When '?' is absent (-1) or comes before the last slash, as in
                // "p?u=/x.png", end becomes the length, which gives "x.png".
                int end = url.indexOf("?");
                if (end <= start) {
                    end = url.length();
                }
                url = url.substring(start, end);

                if (url.length() > 0) {
                    // A name with no dot makes lastIndexOf return -1 and substring throw. The
                    // empty catch leaves ext null, so ".jpg" is used.
                    ext = url.substring(url.lastIndexOf("."));
                }
            } catch (Exception e) {

            }
        }

        String timestamp = new Timestamp(
                System.currentTimeMillis()).toString();

        // Timestamp.toString gives a date and time with colons, which are replaced by underscores;
        // only the extension is taken from the URL.
        return "IMG_" + timestamp.replaceAll(":", "_")
                + (TextUtils.isEmpty(ext) ? ".jpg" : ext);
    }

    public static void openSettings(Activity activity) {
        // Opens this app's system details page, where permissions can be changed, in a new task
        // that stays out of history and recents.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }


    /**
     * 刷新相册
     *
     * @param context
     */
    private void updateMediaStore(Context context) {
        try {
            // Up to API 18, all of external storage is rescanned by a media-mounted broadcast, and
            // refreshAlbum below adds further passes. Later versions scan just the saved file with
            // MediaScannerConnection.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                MediaScannerConnection.scanFile(context, new String[]{savePath + "/" + fileName},
                        null, null);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            refreshAlbum(context, savePath, savePath + "/" + fileName);
        }
    }

    private static void refreshAlbum(Context context, String path, String newFile) {
        // Makes three passes: a storage mount broadcast, a direct MediaStore row for newFile, and
        // a scan broadcast for every file under path.
        sendMountBroadcast(context);
        scanPics(context, newFile);
        folderScan(context, path);
    }

    private static void sendMountBroadcast(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            context.sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    public static void scanPics(Context context, String newFile) {
        try {
            ContentValues contentvalues = new ContentValues();
            // The row points at the file path, uses a generic image MIME type, and stores the
            // current time in milliseconds in both date columns.
            contentvalues.put(MediaStore.Images.Media.DATA, newFile);
            contentvalues.put(MediaStore.Images.Media.DESCRIPTION, "");
            contentvalues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            contentvalues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
            contentvalues.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
        } catch (Exception e) {
        }
    }

    public static void fileScan(Context context, String newFile) {
        Uri data = Uri.parse("file://" + newFile);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    public static void folderScan(Context context, String path) {
        try {
            File file = new File(path);
            // Recurses into subfolders and sends one scan-file broadcast per regular file. A null
            // listFiles result throws into the empty catch and ends the walk.
            if (file.isDirectory()) {
                File[] fileArr = file.listFiles();
                for (int i = 0; i < fileArr.length; i++) {
                    File f = fileArr[i];
                    if (f.isFile()) {
                        fileScan(context, f.getAbsolutePath());
                    } else {
                        folderScan(context, f.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Maps the five DOWN_* codes to user-facing text; any other code falls to the default branch.
     */
    public static String getStatusString(int status) {
        // 1:开始下载　２:下载中　３:下载完成　４:下载出错　５:下载已取消
        switch (status) {
            case DOWN_START:
                return "开始下载";
            case DOWN_LOADING:
                return "下载中";
            case DOWN_FINISH:
                return "下载完成";
            case DOWN_ERROR:
                return "下载出错，请检查网络和下载地址";
            case DOWN_CANCEL:
                return "下载已取消";
            default:
                return "";
        }
    }
}
