/*
 * Adds a file-sending entry to the chat input panel: a click opens the file browser for a result,
 * and the path it returns is wrapped into a file message for the current session and sent.
 */
package com.dorvorix.app.im.session.actions;

import android.content.Intent;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.file.browser.FileBrowserActivity;

import java.io.File;

/**
 * 文件消息
 */
public class FileAction extends BaseAction {

    public FileAction() {
        super(R.mipmap.action_file, R.string.input_panel_file);
    }

    @Override
    public void onClick() {
        chooseFile();
    }

    private void chooseFile() {
        FileBrowserActivity.startActivityForResult(getActivity(), makeRequestCode(3));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            // The browser returns the chosen path under this extra key, and the file's own name
            // becomes the message's display name.
            String filePath = data.getStringExtra("EXTRA_DATA_PATH");
            File file = new File(filePath);
            sendMessage(MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, file.getName()));
        }
    }
}
