/*
 * Binds a forwarded video message row. Besides the shared day header, divider and sender line, it
 * picks a thumbnail source, sizes the thumbnail view from image bounds, and opens the video player
 * on tap. convert wraps the entity's VideoAttachment, client id and timestamp in a c object, which
 * is then passed wherever an IMMessage is taken. The three view fields are overwritten on each
 * bind and read by loadThumbnailImage and setImageSize, so those run only after convert assigns
 * them. When no local file exists, a download starts, and its success refreshes the adapter so
 * convert runs again.
 */
package com.dorvorix.app.im.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.business.session.activity.WatchVideoActivity;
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

public class ForwardChatRecordMsgViewHolderVideo extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {
    /**
     * These hold the views of the row bound most recently and are replaced on every convert call.
     */
    protected MsgThumbImageView thumbnail;
    protected View progressCover;
    protected TextView progressLabel;

    public ForwardChatRecordMsgViewHolderVideo(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, ForwardChatRecordEntity data, int position, boolean isScrolling) {
        View llDate = holder.getView(R.id.ll_date);
        TextView tvDate = holder.getView(R.id.tv_date);
        TextView tvNameAndTime = holder.getView(R.id.tv_name_and_time);
        View viewBottomLine = holder.getView(R.id.view_bottom_line);
        //日期展示
        if (position != 0) {
            ForwardChatRecordEntity lastData = (ForwardChatRecordEntity) getAdapter().getData().get(position - 1);
            String nowDate = millis2String(data.getMsgTimestamp(), "yyyy-MM-dd");
            String lastDate = millis2String(lastData.getMsgTimestamp(), "yyyy-MM-dd");
            if (nowDate.equals(lastDate)) {
                llDate.setVisibility(View.GONE);
            } else {
                llDate.setVisibility(View.VISIBLE);
                tvDate.setText(nowDate);
            }
        } else {
            llDate.setVisibility(View.VISIBLE);
            tvDate.setText(millis2String(data.getMsgTimestamp(), "yyyy-MM-dd"));
        }
        //分割线显示
        if (position != getAdapter().getData().size() - 1) {
            ForwardChatRecordEntity nextData = (ForwardChatRecordEntity) getAdapter().getData().get(position + 1);
            String nowDate = millis2String(data.getMsgTimestamp(), "yyyy-MM-dd");
            String nextDate = millis2String(nextData.getMsgTimestamp(), "yyyy-MM-dd");
            if (nowDate.equals(nextDate)) {
                viewBottomLine.setVisibility(View.VISIBLE);
            } else {
                viewBottomLine.setVisibility(View.GONE);
            }
        } else {
            viewBottomLine.setVisibility(View.GONE);
        }
        // 昵称及日期展示
        tvNameAndTime.setText(data.getFromNick() + "      " + millis2String(data.getMsgTimestamp(), "HH:mm:ss"));
        // 消息展示
        thumbnail = (MsgThumbImageView) holder.getView(com.netease.nim.uikit.R.id.message_item_thumb_thumbnail);
        progressCover = holder.getView(com.netease.nim.uikit.R.id.message_item_thumb_progress_cover);
        progressLabel = (TextView) holder.getView(com.netease.nim.uikit.R.id.message_item_thumb_progress_text);
        // The attachment is cast directly, so this holder must be bound only to entries carrying a
        // VideoAttachment.
        VideoAttachment videoAttachment = (VideoAttachment) data.getAttachment();
        String videoPath = videoAttachment.getPath();
        String extractedThumbPath = videoAttachment.getThumbPathForSave();
        // Thumbnail extraction from the local video runs on every bind, whichever branch is taken
        // later. On failure the save path is set to null, so the fallbacks below load the default
        // drawable.
        if (!BitmapDecoder.extractThumbnail(videoPath, extractedThumbPath)) {
            // 无法生成预览图
            extractedThumbPath = null;
        }
        // 显示略缩图
        String thumbPath = videoAttachment.getThumbPath();
        // Declared final so the click listener below can capture this same instance.
        final c videoMessage = new c();
        videoMessage.setAttachment(videoAttachment);
        videoMessage.a(data.getMsgIdClient());
        videoMessage.b(data.getMsgTimestamp());

        // Thumbnail sources in priority order: the attachment's own thumbnail path, then the frame
        // extracted from a local video. Otherwise the extracted path is loaded, null if extraction
        // failed, and a download starts when the attachment status is transferred or def.
        if (!TextUtils.isEmpty(thumbPath)) {
            loadThumbnailImage(thumbPath, false, videoAttachment.getExtension(), videoMessage);
        } else if (!TextUtils.isEmpty(videoPath)) {
            loadThumbnailImage(extractedThumbPath, true, videoAttachment.getExtension(), videoMessage);
        } else {
            loadThumbnailImage(extractedThumbPath, false, videoAttachment.getExtension(), videoMessage);
            if (videoMessage.getAttachStatus() == AttachStatusEnum.transferred || videoMessage.getAttachStatus() == AttachStatusEnum.def) {
                downloadAttachment(holder, videoMessage);
            }
        }
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WatchVideoActivity.start(holder.getContext(), videoMessage);
            }
        });
    }

    /**
     * Only FileAttachment subtypes are downloaded. On success notifyDataSetChanged rebinds every
     * row so the new paths are picked up. On failure a short toast is shown in the row's context.
     */
    protected void downloadAttachment(BaseViewHolder holder, final IMMessage message) {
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

                }
            });
        }
    }

    /**
     * The view is sized before loading so the image fits the computed box. A null path falls back
     * to the default drawable with the same rounded mask.
     */
    private void loadThumbnailImage(String path, boolean original, String extension, IMMessage message) {
        setImageSize(path, message);

        if (path != null) {
            thumbnail.loadAsPath(path, getImageMaxEdge(), getImageMaxEdge(), maskBg(), extension);
        } else {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
        }
    }

    /**
     * Bounds come from decoding the file at the path. When the path is null or decoding yields
     * nothing, they come from the width and height stored on an image or video attachment. If
     * neither gives bounds, the layout params are left unchanged, which on a reused view keeps the
     * previous size.
     */
    private void setImageSize(String thumbPath, IMMessage message) {
        final int THUMB_MAX_WIDTH = getImageMaxEdge();
        final int THUMB_MIN_WIDTH = getImageMinEdge();

        int width = 0;
        int height = 0;
        int[] bounds = null;
        if (thumbPath != null) {
            bounds = BitmapDecoder.decodeBound(new File(thumbPath));
        }
        if (bounds == null && message.getMsgType() == MsgTypeEnum.image) {
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            bounds = new int[2];
            bounds[0] = attachment.getWidth();
            bounds[1] = attachment.getHeight();
        } else if (bounds == null && message.getMsgType() == MsgTypeEnum.video) {
            VideoAttachment attachment = (VideoAttachment) message.getAttachment();
            bounds = new int[2];
            bounds[0] = attachment.getWidth();
            bounds[1] = attachment.getHeight();
        }

        if (bounds != null) {
            // Worked example at a 1080 px screen width: the max edge is (int)(0.515625*1080) = 556
            // and the min edge is (int)(0.2375*1080) = 256. The display size is computed against
            // those two limits.
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], THUMB_MAX_WIDTH, THUMB_MIN_WIDTH);
            width = imageSize.width;
            height = imageSize.height;

            setLayoutParams(width, height, thumbnail);
        }
    }

    /**
     * Writes the same size into every given view's existing layout params, so each view must
     * already have layout params.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    private int maskBg() {
        return com.netease.nim.uikit.R.drawable.nim_message_item_round_bg;
    }

    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    public static int getImageMinEdge() {
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }

    private String millis2String(long millis, String format) {
        return DateTimeUtil.ConvertLongToDateTime(millis, format);
    }
}
