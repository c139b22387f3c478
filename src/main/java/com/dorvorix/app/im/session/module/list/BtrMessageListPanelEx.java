/*
 * Works directly on the items list and adapter it inherits from the UI kit's panel, so the two
 * must stay in step: each removal is reported to the adapter at the same index.
 */
package com.dorvorix.app.im.session.module.list;

import android.view.View;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * 客服会话的消息列表：取最后一条消息，取消排队时移除排队期间发出的消息
 */
public class BtrMessageListPanelEx extends MessageListPanelEx {

    public BtrMessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        super(container, rootView, anchor, recordOnly, remote);
    }

    public IMMessage getLastMessage() {
        // Null when the list is empty.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /**
     * Drops the messages stamped with this queueId (sent while queueing).
     */
    public void removeQueueingSendMessage(int queueId) {
        // Walks backwards so removing index i does not shift the indexes still to visit; walking
        // forwards would skip the item after each removal.
        for (int i = items.size() - 1; i >= 0; i--) {
            Map<String, Object> ext = items.get(i).getRemoteExtension();
            // queueId may arrive as any Number type, so it is compared through intValue; for
            // example, 12.0 matches 12.
            if (ext != null && ext.get("queueId") != null && ((Number) ext.get("queueId")).intValue() == queueId) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }
}
