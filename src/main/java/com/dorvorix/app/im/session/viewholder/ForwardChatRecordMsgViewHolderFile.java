/*
 * Binds one file-message row of a forwarded chat record list. After the same day-header and
 * divider logic as the other row binders, convert stores the row's views and FileAttachment in
 * fields. initDisplay, loadImageView and updateFileStatusLabel read those fields, so they only
 * work after convert has set them for the current row. The status line shows just the size when
 * the attachment has a local path; otherwise the attach status picks either a downloaded or
 * not-downloaded label or a progress bar. Tapping the file area opens the download screen for this
 * message.
 */
package com.dorvorix.app.im.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.p.c;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.file.FileIcons;
import com.dorvorix.app.im.session.activity.FileDownloadActivity;
import com.dorvorix.app.im.session.adapter.ForwardChatRecordAdapter;
import com.dorvorix.app.im.utils.DateTimeUtil;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;

public class ForwardChatRecordMsgViewHolderFile extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {

    public ForwardChatRecordMsgViewHolderFile(BaseQuickAdapter adapter) {
        super(adapter);
    }

    private final String AttachModel = "{\"size\":20649949,\"url\":\"https://nim-nosdn.netease.im/MTExNDQ3MDc=/bmltYV82MTQ1NzAyMjYzXzE1OTg1MTY0NTA2MjNfYjBiYWFmMTctM2JjZC00NzkyLTlkOGYtMjc5Mjc5ZTdlZmQz?createTime=1598516470906\",\"name\":\"SVID_20191115_173306_1.mp4\",\"ext\":\"mp4\"}\",\"ext\":\"{}\"}";
    /**
     * Set in convert for the row being bound and read by the helpers, so it holds the attachment
     * of the last bound row.
     */
    private FileAttachment msgAttachment;
    private ImageView fileIcon;
    private TextView fileNameLabel;
    private TextView fileStatusLabel;
    private ProgressBar progressBar;

    @Override
    public void convert(BaseViewHolder holder, ForwardChatRecordEntity item, int position, boolean isScrolling) {
        View llDate = holder.getView(R.id.ll_date);
        TextView tvDate = holder.getView(R.id.tv_date);
        TextView tvNameAndTime = holder.getView(R.id.tv_name_and_time);
        View viewBottomLine = holder.getView(R.id.view_bottom_line);
        // 首条数据也展示日期
        if (position != 0) {
            ForwardChatRecordEntity lastItem = (ForwardChatRecordEntity) getAdapter().getData().get(position - 1);
            String currentDate = millis2String(item.getMsgTimestamp(), "yyyy-MM-dd");
            String lastDate = millis2String(lastItem.getMsgTimestamp(), "yyyy-MM-dd");
            boolean isTheSame = currentDate.equals(lastDate);
            if (isTheSame) {
                llDate.setVisibility(View.GONE);
            } else {
                llDate.setVisibility(View.VISIBLE);
                tvDate.setText(currentDate);
            }
        } else {
            llDate.setVisibility(View.VISIBLE);
            tvDate.setText(millis2String(item.getMsgTimestamp(), "yyyy-MM-dd"));
        }
        // The divider shows only when the next item falls on the same day. Position size - 1 has
        // no next item and hides it.
        if (position != getAdapter().getData().size() - 1) {
            ForwardChatRecordEntity nextItem = (ForwardChatRecordEntity) getAdapter().getData().get(position + 1);
            String currentDate = millis2String(item.getMsgTimestamp(), "yyyy-MM-dd");
            String nextDate = millis2String(nextItem.getMsgTimestamp(), "yyyy-MM-dd");
            boolean isTheSame = currentDate.equals(nextDate);
            if (isTheSame) {
                viewBottomLine.setVisibility(View.VISIBLE);
            } else {
                viewBottomLine.setVisibility(View.GONE);
            }
        } else {
            viewBottomLine.setVisibility(View.GONE);
        }

        // 姓名跟聊天时间
        tvNameAndTime.setText(item.getFromNick()
                + "      "
                + millis2String(item.getMsgTimestamp(), "HH:mm:ss"));

        RelativeLayout detailLayout = holder.getView(R.id.message_item_file_detail_layout);
        detailLayout.setBackgroundResource(R.color.transparent);

        fileIcon = holder.getView(R.id.message_item_file_icon_image);
        fileNameLabel = holder.getView(R.id.message_item_file_name_label);
        fileStatusLabel = holder.getView(R.id.message_item_file_status_label);
        progressBar = holder.getView(R.id.message_item_file_transfer_progress_bar);

        // The item must carry a FileAttachment; any other attachment type throws
        // ClassCastException here.
        msgAttachment = (FileAttachment) item.getAttachment();
        String path = msgAttachment.getPath();

        // 已接收状态，来自被转发的消息.
        final c fileMessage = new c();
        fileMessage.setAttachment(msgAttachment);
        fileMessage.a(item.getMsgIdClient());
        fileMessage.b(item.getMsgTimestamp());

        // Must run after the fields above are assigned, since it reads fileIcon, fileNameLabel and
        // msgAttachment.
        initDisplay();

        // A non-empty local path shows only the formatted size and skips the status switch
        // entirely.
        if (!TextUtils.isEmpty(path)) {// 已经下载过的
            loadImageView();
        } else {
            AttachStatusEnum status = fileMessage.getAttachStatus();
            switch (status) {
                case def:
                    updateFileStatusLabel(holder);
                    break;
                case transferred:
                case fail:
                    updateFileStatusLabel(holder);
                    break;
                case transferring: // 传输中等处理
                    fileStatusLabel.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The adapter must be a ForwardChatRecordAdapter. Its progress value is
                    // multiplied by 100 and truncated by the int cast, so 0.456 becomes 45.
                    int progress = (int) (((ForwardChatRecordAdapter) getAdapter()).getProgress(fileMessage) * 100);
                    progressBar.setProgress(progress);
                    break;
                // Other statuses change neither the label nor the bar, leaving their visibility as
                // it was.
                default:
                    break;
            }
        }

        // The listener is replaced on every bind, so each tap uses the message built for the row
        // now shown.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已接收, 来自转发的消息, 打开下载页面.
                FileDownloadActivity.start(holder.getContext(), fileMessage);
            }
        });
    }

    /**
     * Shows the size, two spaces, and a downloaded or not-downloaded label, chosen by whether a
     * file exists at the attachment's save path. It also hides the progress bar.
     */
    private void updateFileStatusLabel(BaseViewHolder holder) {
        fileStatusLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(FileUtil.formatFileSize(msgAttachment.getSize()));
        stringBuilder.append("  ");

        String path = msgAttachment.getPathForSave();
        boolean downloaded = AttachmentStore.isFileExist(path);
        if (downloaded) {
            stringBuilder.append(holder.getContext().getString(R.string.file_transfer_state_downloaded));
        } else {
            stringBuilder.append(holder.getContext().getString(R.string.file_transfer_state_undownload));
        }

        fileStatusLabel.setText(stringBuilder.toString());
    }

    /**
     * Used when the attachment already has a local path, so the status line carries only the size.
     */
    private void loadImageView() {
        fileStatusLabel.setVisibility(View.VISIBLE);
        String formatSize = FileUtil.formatFileSize(msgAttachment.getSize());
        fileStatusLabel.setText(formatSize);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The icon is looked up from the display name, the same text that is shown as the file label.
     */
    private void initDisplay() {
        int fileIconResId = FileIcons.smallIcon(msgAttachment.getDisplayName());
        fileIcon.setImageResource(fileIconResId);

        String displayName = msgAttachment.getDisplayName();
        fileNameLabel.setText(displayName);
    }

    private String millis2String(long time, String pattern) {
        return DateTimeUtil.ConvertLongToDateTime(time, pattern);
    }

}
