/*
 * Binds one image entry of a forwarded chat record list. It shows a day header and a divider based
 * on the neighbouring entries' timestamps, sizes and loads a thumbnail, and opens a full picture
 * viewer on tap. convert reads the entry's ImageAttachment and puts it, with the client id and
 * timestamp, into a message object. That object is passed to the loading, sizing, download and
 * viewer steps. The thumbnail field is shared by convert, loadThumbnailImage and setImageSize, so
 * convert must set it before either helper runs.
 */
package com.dorvorix.app.im.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.p.c;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.utils.DateTimeUtil;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;

import java.io.File;

public class ForwardChatRecordMsgViewHolderImage extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {

    /**
     * Reassigned on every convert; the sizing and loading helpers read it, so they act on the row
     * currently being bound.
     */
    private MsgThumbImageView thumbnail; // 图片控件

    public ForwardChatRecordMsgViewHolderImage(BaseQuickAdapter adapter) {
        super(adapter);
    }
    private final String AttachModel = "{\"size\":\"46120\",\"w\":\"654\",\"h\":\"466\",\"url\":\"http://pic.example/Fs2eo8ls00zum2vPJ0_w7iEX5Z-u\",\"name\":\"blob-undefined\",\"ext\":\"png\"}";

    @Override
    public void convert(BaseViewHolder holder, ForwardChatRecordEntity data, int position, boolean isScrolling) {
        View ll_date = holder.getView(R.id.ll_date);
        TextView tv_date = holder.getView(R.id.tv_date);
        TextView tv_name_and_time = holder.getView(R.id.tv_name_and_time);
        thumbnail = holder.getView(R.id.message_item_thumb_thumbnail); // 图片控件
        View view_bottom_line = holder.getView(R.id.view_bottom_line);
        // Header visibility depends on the previous entry, compared as formatted yyyy-MM-dd
        // strings: with entries 0 and 1 on the same day and entry 2 on the next, the header shows
        // at 0, hides at 1 and shows again at 2.
        if (position != 0){
            ForwardChatRecordEntity lastData = (ForwardChatRecordEntity) getAdapter().getData().get(position - 1);
            String currentDate = millis2String(data.getMsgTimestamp(),"yyyy-MM-dd");
            String lastDate = millis2String(lastData.getMsgTimestamp(),"yyyy-MM-dd");
            if (currentDate.equals(lastDate)){
                ll_date.setVisibility(View.GONE);
            }else {
                ll_date.setVisibility(View.VISIBLE);
                tv_date.setText(currentDate);
            }

        }else {
            ll_date.setVisibility(View.VISIBLE);
            tv_date.setText(millis2String(data.getMsgTimestamp(),"yyyy-MM-dd"));
        }

        // The divider under a row shows only when the following entry falls on the same day; the
        // last row gets none, which also keeps position + 1 inside the list. In the example above
        // the divider is visible at 0 and hidden at 1 and 2.
        if (position != getAdapter().getData().size() -1){
            ForwardChatRecordEntity nextData = (ForwardChatRecordEntity) getAdapter().getData().get(position + 1);
            String currentDate = millis2String(data.getMsgTimestamp(),"yyyy-MM-dd");
            String nextDate = millis2String(nextData.getMsgTimestamp(),"yyyy-MM-dd");
            if (currentDate.equals(nextDate)){
                view_bottom_line.setVisibility(View.VISIBLE);
            }else {
                view_bottom_line.setVisibility(View.GONE);
            }
        }else {
            view_bottom_line.setVisibility(View.GONE);
        }
        // Sender nickname, a fixed six-space gap, then the time of day.
        tv_name_and_time.setText(data.getFromNick()+"      "+millis2String(data.getMsgTimestamp(),"HH:mm:ss"));
        // The cast requires that this holder is bound only to entries whose attachment is an
        // ImageAttachment; any other type throws ClassCastException here.
        ImageAttachment attachment = (ImageAttachment) data.getAttachment();
        String path = attachment.getPath();
        String thumbPath = attachment.getThumbPath();
        // The attachment, client id and timestamp go into one message object, so the loader, the
        // download call and the picture viewer all receive the same object for this entry.
        final c message = new c();
        message.setAttachment(attachment);
        message.a(data.getMsgIdClient());
        message.b(data.getMsgTimestamp());

        // Source order is the local thumbnail first, then the local original; a download is
        // considered only when both are empty.
        if (!TextUtils.isEmpty(thumbPath)) {
            loadThumbnailImage(thumbPath, false, attachment.getExtension(), message);

        } else if (!TextUtils.isEmpty(path)) {
            loadThumbnailImage(path, true, attachment.getExtension(), message);
        } else {
            // With neither path set, a null path makes the loader show the default image, and a
            // download is requested only when the attachment status is transferred or def.
            loadThumbnailImage(path, false, attachment.getExtension(), message);
            if (message.getAttachStatus() == AttachStatusEnum.transferred
                    || message.getAttachStatus() == AttachStatusEnum.def) {
                downloadAttachment(holder,message);
            }
        }
        // The listener captures this bind's message object, so each tap opens the entry last bound
        // to the row.
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchMessagePictureActivity.start(holder.getContext(), message);
            }
        });
    }

    /**
     * Starts an asynchronous attachment download through the SDK message service and ignores
     * attachments that are not FileAttachment. On success the whole adapter is refreshed, so rows
     * are bound again and can pick up the downloaded file. Failure and exception both show the
     * same short network-error toast.
     */
    protected void downloadAttachment(BaseViewHolder holder,IMMessage message) {
        if (message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, true).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onFailed(int code) {
                    Toast.makeText(holder.getContext(), "图片加载失败,请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(Throwable exception) {
                    Toast.makeText(holder.getContext(), "图片加载失败,请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * 加载图片控件
     */
    private void loadThumbnailImage(String path, boolean original, String extension, IMMessage message) {
        // Sizing runs first, so the view's layout size is already set when the image request is
        // made.
        setImageSize(path, message);
        if (path != null) {
            // Both maximum dimensions use the max edge, and the round mask drawable is applied in
            // both branches; a null path shows the bundled default image instead.
            thumbnail.loadAsPath(path, getImageMaxEdge(), getImageMaxEdge(), maskBg(), extension);
        } else {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
        }
    }
    /**
     * 设置图片大小
     */
    private void setImageSize(String path, IMMessage message) {
        // Bounds come from the file header when a path is given. If decoding yields null, the
        // width and height stored in the image or video attachment are used. If neither is
        // available, the view keeps its previous layout size.
        int[] bounds = null;

        if (path != null) {
            bounds = BitmapDecoder.decodeBound(new File(path));
        }

        if (bounds == null) {
            if (message.getMsgType() == MsgTypeEnum.image) {
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                bounds = new int[]{attachment.getWidth(), attachment.getHeight()};
            } else if (message.getMsgType() == MsgTypeEnum.video) {
                VideoAttachment attachment = (VideoAttachment) message.getAttachment();
                bounds = new int[]{attachment.getWidth(), attachment.getHeight()};
            }
        }

        if (bounds != null) {
            // Fits the source size into the range set by getImageMaxEdge and getImageMinEdge
            // before applying it to the thumbnail.
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, thumbnail);
        }
    }
    /**
     * Each view must already have layout params, as views inflated from a layout do; the existing
     * params object is changed and set back so that a new layout pass is requested.
     */
    protected void setLayoutParams(int width, int height, View... imageViews) {
        for (View imageView : imageViews) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }
    }
    /**
     * Rounded background drawable used as the thumbnail's mask.
     */
    private int maskBg() {
        return com.netease.nim.uikit.R.drawable.nim_message_item_round_bg;
    }

    /**
     * 0.515625 of the screen width, truncated: on a 1080-pixel-wide screen this is 556.875, giving
     * 556.
     */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    /**
     * 0.2375 of the screen width, truncated: on a 1080-pixel-wide screen 256.5 becomes 256.
     */
    public static int getImageMinEdge() {
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }
    /**
     * The day comparison and the displayed time both go through this one formatter, so equal
     * yyyy-MM-dd strings mean the same calendar day as the formatter sees it.
     */
    private String millis2String(long milliseconds,String dateFormat) {
        return DateTimeUtil.ConvertLongToDateTime(milliseconds, dateFormat);
    }
}
