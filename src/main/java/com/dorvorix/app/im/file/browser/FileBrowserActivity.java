/*
 * Lets the user walk directories in a plain ListView and returns the path of the file they pick.
 * onCreate starts at external storage when it is readable, otherwise at the app's files dir. open
 * either finishes with the chosen file's path or refills the files list and the adapter, whose
 * positions line up one to one.
 */
package com.dorvorix.app.im.file.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件选择：逐级浏览目录，点选文件后以 EXTRA_DATA_PATH 返回其路径
 */
public class FileBrowserActivity extends Activity {
    public static final String EXTRA_DATA_PATH = "EXTRA_DATA_PATH";

    /**
     * Parallel to the adapter: the row at position i shows files[i]. Both are cleared and filled
     * together in open.
     */
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FileBrowserActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(files.get(position)));
        setContentView(listView);
        File storage = Environment.getExternalStorageDirectory();
        // Falls back to the app's private files dir when external storage is missing or
        // unreadable.
        open(storage != null && storage.canRead() ? storage : getFilesDir());
    }

    private void open(File file) {
        // Any non-directory counts as the pick: its path is returned and the activity finishes.
        if (!file.isDirectory()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATA_PATH, file.getPath()));
            finish();
            return;
        }
        File dir = file;
        setTitle(dir.getPath());
        files.clear();
        adapter.clear();
        // The ".." row appears only when the parent exists and is readable, so the filesystem root
        // gets none.
        if (dir.getParentFile() != null && dir.getParentFile().canRead()) {
            files.add(dir.getParentFile());
            adapter.add("..");
        }
        // listFiles returns null for a directory that cannot be listed, which leaves only the ".."
        // row.
        File[] children = dir.listFiles();
        if (children != null) {
            // File sorts by path name, so rows follow name order with directories and files mixed
            // together.
            Arrays.sort(children);
            for (File child : children) {
                files.add(child);
                adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        }
    }
}
