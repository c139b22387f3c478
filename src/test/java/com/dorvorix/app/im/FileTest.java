/*
 * Sends a file from the chat's more panel and then downloads it from a forwarded record. A text
 * file is written to external storage and picked in FileBrowserActivity, and the test hands the
 * browser's result Intent back to the chat with receiveResult. The last archived NimRemote message
 * must then be a file message for agent kf_1001. The test posts a forward of that message's server
 * id, opens the record, and follows the file row to FileDownloadActivity, whose download must
 * write back the same bytes.
 */
package com.dorvorix.app.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvorix.app.im.file.browser.FileBrowserActivity;
import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;
import com.dorvorix.app.im.session.activity.FileDownloadActivity;
import com.dorvorix.app.im.session.activity.ForwardChatRecordActivity;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: choosing a file to send, and a received file's download page. */
public class FileTest extends ImTestBase {

    @Test
    public void sendsTheChosenFileAndDownloadsItFromItsRecord() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        // The directory is created so that the write below has a place to go.
        dir.mkdirs();
        Files.write(new File(dir, "报价单.txt").toPath(), "前刹车片 120元".getBytes(StandardCharsets.UTF_8));
        BtrP2PMessageActivity chat = connectedChat();

        chat.findViewById(R.id.nim_more_button).performClick();
        click(text(chat, "文件"));
        // request skips plain starts and waits for the first start-for-result, here the file
        // browser.
        ShadowActivity.IntentForResult request = request(chat);
        FileBrowserActivity browser = open(FileBrowserActivity.class, request.intent);
        // The browser's list is the first child of its content view, and it is needed to look up
        // the row's position.
        ListView files = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        View row = text(browser, "报价单.txt");
        // An item click at the row's own position is what the list's item listener receives; the
        // browser must answer RESULT_OK.
        files.performItemClick(row, files.getPositionForView(row), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());

        // The send is checked on the archive, the newest message being the one just sent.
        IMMessage sent = lastArchived();
        assertEquals(MsgTypeEnum.file, sent.getMsgType());
        assertEquals("kf_1001", sent.getSessionId());
        assertEquals("报价单.txt", ((FileAttachment) sent.getAttachment()).getDisplayName());

        // The forward is posted straight to the backend as USER for group 1; the record is then
        // opened as forwardMsgId 1.
        post("/api/msg/createForwardMsg", USER, "{\"msgIds\":[\"" + sent.getServerId() + "\"],\"targetGroupIds\":[\"1\"]}");
        ForwardChatRecordActivity record = open(ForwardChatRecordActivity.class, new Intent().putExtra("forwardMsgId", "1"));
        // Before any download, the record marks the file as not downloaded.
        await(() -> text(record, "未下载") != null);
        click(text(record, "报价单.txt"));
        // next fails unless the click started exactly FileDownloadActivity.
        FileDownloadActivity page = next(record, FileDownloadActivity.class);
        assertNotNull(text(page, "报价单.txt"));
        assertNotNull(((android.widget.ImageView) page.findViewById(R.id.file_icon)).getDrawable());
        page.findViewById(R.id.download_btn).performClick();
        await(() -> text(page, "已下载") != null);
        FileAttachment downloaded = (FileAttachment) ((IMMessage) page.getIntent().getSerializableExtra("EXTRA_MESSAGE")).getAttachment();
        // The saved path comes from the message the page was given, and the file there must hold
        // the UTF-8 text written at the start.
        assertEquals("前刹车片 120元", new String(Files.readAllBytes(new File(downloaded.getPathForSave()).toPath()), StandardCharsets.UTF_8));
    }
}
