/*
 * Turns a list of forwarded chat-record entries into a RecyclerView list with several row types.
 * getViewType maps each entry's message-type string to a ViewType number, and for "CUSTOM" entries
 * it parses the attach JSON to pick a card kind. The constructor registers a layout and
 * view-holder class for every number that mapping can return. getItemKey builds each row's key
 * from its type and timestamp. A progress map keyed by uuid is filled by putProgress and read by
 * getProgress, and holds per-message float values alongside the list data.
 */
package com.dorvorix.app.im.session.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderAudio;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderCachedQueue;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderFile;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderForward;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderImage;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderLocation;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderOrder;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderText;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderTransferTarget;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderUndef;
import com.dorvorix.app.im.session.viewholder.ForwardChatRecordMsgViewHolderVideo;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转发聊天记录Adapter
 */


public class ForwardChatRecordAdapter extends BaseMultiItemQuickAdapter<ForwardChatRecordEntity, BaseViewHolder> {

    /**
     * Progress per message uuid; an entry stays until it is overwritten, and a uuid that was never
     * stored reads as 0.
     */
    private Map<String, Float> progresses = new HashMap<String, Float>();

    /**
     * Values of the entry's msgType; the trailing number on each is the ViewType it maps to in
     * getViewType.
     */
    public static final String TYPE_IMAGE = "PICTURE"; // 图片 -- 2
    public static final String TYPE_VIDEO = "VIDEO"; // 视频 -- 4
    public static final String TYPE_FILE = "FILE"; // 文件 -- 6

    private static final String TYPE_TEXT = "TEXT"; // 文本 -- 1
    private static final String TYPE_AUDIO = "AUDIO"; // 音频 -- 3
    private static final String TYPE_LOCATION = "LOCATION"; // 位置 -- 5
    private static final String TYPE_UNDEF = "UNDEF";
    private static final String TYPE_CUSTOM = "CUSTOM";
    /**
     * Custom values are read from the "type" key of the attach JSON, not from msgType; "order" is
     * lowercase, unlike the rest.
     */
    private static final String TYPE_CUSTOM_ORDER = "order"; // 订单信息(商品卡片)
    private static final String TYPE_CUSTOM_CACHED_QUEUE = "CACHED_QUEUE"; // 排队信息
    private static final String TYPE_CUSTOM_FORWARD = "FORWARD";//转发
    private static final String TYPE_CUSTOM_TRANSFER_TARGET = "TRANSFER_TARGET";//转单

    /**
     * 聊天记录列表类型|消息类型
     */
    public interface ViewType {

        /**
         * Numbers returned by getViewType; each one, including VIEW_TYPE_UNDEF, needs a matching
         * addItemType call in the constructor so a holder can be created for it.
         */
        public final static int VIEW_TYPE_TEXT = 1;
        public final static int VIEW_TYPE_IMAGE = 2;
        public final static int VIEW_TYPE_AUDIO = 3;
        public final static int VIEW_TYPE_VIDEO = 4;
        public final static int VIEW_TYPE_LOCATION = 5;
        public final static int VIEW_TYPE_FILE = 6;
        public final static int VIEW_TYPE_ORDER = 7;
        public final static int VIEW_TYPE_CACHED_QUEUE = 8;
        public final static int VIEW_TYPE_FORWARD = 9;
        public final static int VIEW_TYPE_TRANSFER_TARGET = 10;
        public final static int VIEW_TYPE_UNDEF = -1; // 消息类型不存在

    }

    @Override
    protected int getViewType(ForwardChatRecordEntity item) {
        // Checks run in order and the first match wins; a null msgType matches none and falls to
        // VIEW_TYPE_UNDEF, since equals is called on the constant.
        if (TYPE_TEXT.equals(item.getMsgType())) {
            return ViewType.VIEW_TYPE_TEXT;
        } else if (TYPE_IMAGE.equals(item.getMsgType())) {
            return ViewType.VIEW_TYPE_IMAGE;
        } else if (TYPE_AUDIO.equals(item.getMsgType())) {
            return ViewType.VIEW_TYPE_AUDIO;
        } else if (TYPE_VIDEO.equals(item.getMsgType())) {
            return ViewType.VIEW_TYPE_VIDEO;
        } else if (TYPE_LOCATION.equals(item.getMsgType())) {
            return ViewType.VIEW_TYPE_LOCATION;
        } else if (TYPE_FILE.equals(item.getMsgType())) {
            return ViewType.VIEW_TYPE_FILE;
        } else if (TYPE_CUSTOM.equals(item.getMsgType())) {
            // Only CUSTOM entries parse the attach string. For example, attach
            // {"type":"FORWARD",...} yields "FORWARD" and so VIEW_TYPE_FORWARD (9), while a type
            // with no card here, such as "CONNECT", falls to VIEW_TYPE_UNDEF.
            String type = JSON.parseObject(item.getAttach()).getString("type");
            if (TYPE_CUSTOM_ORDER.equals(type)) {
                return ViewType.VIEW_TYPE_ORDER;
            } else if (TYPE_CUSTOM_CACHED_QUEUE.equals(type)) {
                return ViewType.VIEW_TYPE_CACHED_QUEUE;
            } else if (TYPE_CUSTOM_FORWARD.equals(type)) {
                return ViewType.VIEW_TYPE_FORWARD;
            } else if (TYPE_CUSTOM_TRANSFER_TARGET.equals(type)){
                return ViewType.VIEW_TYPE_TRANSFER_TARGET;
            } else {
                return ViewType.VIEW_TYPE_UNDEF; // 消息类型不存在
            }
        } else {
            return ViewType.VIEW_TYPE_UNDEF; // 消息类型不存在
        }
    }

    @Override
    protected String getItemKey(ForwardChatRecordEntity item) {
        // For example, a TEXT entry with timestamp 1000 gets the key "TEXT_1000"; two entries with
        // the same type and timestamp get the same key.
        return item.getMsgType() + "_" + item.getMsgTimestamp();
    }

    /**
     * Looks up the message's uuid, matching the uuid strings given to putProgress; a missing entry
     * is returned as 0 instead of being unboxed from null.
     */
    public float getProgress(IMMessage message) {
        Float progress = progresses.get(message.getUuid());
        return progress == null ? 0 : progress;
    }

    public void putProgress(String uuid, float value) {
        progresses.put(uuid, value);
    }

    public ForwardChatRecordAdapter(RecyclerView recyclerView, List<ForwardChatRecordEntity> data) {
        super(recyclerView, data);
        addItemType(ViewType.VIEW_TYPE_TEXT, R.layout.item_forward_chat_record_text, ForwardChatRecordMsgViewHolderText.class);
        addItemType(ViewType.VIEW_TYPE_IMAGE, R.layout.item_forward_chat_record_image, ForwardChatRecordMsgViewHolderImage.class);
        addItemType(ViewType.VIEW_TYPE_AUDIO, R.layout.item_forward_chat_record_audio, ForwardChatRecordMsgViewHolderAudio.class);
        addItemType(ViewType.VIEW_TYPE_VIDEO, R.layout.item_forward_chat_record_video, ForwardChatRecordMsgViewHolderVideo.class);
        addItemType(ViewType.VIEW_TYPE_LOCATION, R.layout.item_forward_chat_record_location, ForwardChatRecordMsgViewHolderLocation.class);
        addItemType(ViewType.VIEW_TYPE_FILE, R.layout.item_forward_chat_record_file, ForwardChatRecordMsgViewHolderFile.class);
        addItemType(ViewType.VIEW_TYPE_ORDER, R.layout.item_forward_chat_record_order, ForwardChatRecordMsgViewHolderOrder.class);
        addItemType(ViewType.VIEW_TYPE_CACHED_QUEUE, R.layout.item_forward_chat_record_cached_queue, ForwardChatRecordMsgViewHolderCachedQueue.class);
        addItemType(ViewType.VIEW_TYPE_FORWARD, R.layout.item_forward_chat_record_forward, ForwardChatRecordMsgViewHolderForward.class);
        addItemType(ViewType.VIEW_TYPE_TRANSFER_TARGET, R.layout.item_forward_chat_record_transfer_target, ForwardChatRecordMsgViewHolderTransferTarget.class);
        // The UNDEF registration gives a layout to entries whose type has no dedicated card, so
        // every value getViewType returns has a holder.
        addItemType(ViewType.VIEW_TYPE_UNDEF, R.layout.item_forward_chat_record_undef, ForwardChatRecordMsgViewHolderUndef.class);

    }
}
