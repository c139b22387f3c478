package com.dorvorix.app.im.file;

import com.dorvorix.app.im.R;

public class FileIcons {

    /**
     * One icon for every kind of file.
     */
    public static int smallIcon(String fileName) {
        return R.drawable.btr_file_icon;
    }
}
