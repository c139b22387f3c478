// Replacement for the NetEase IM UI kit (not served by a registry): the session's message list, with the multi-select forwarding.
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ui.dialog.CustomMsgPopupWindow;
import com.netease.nim.uikit.common.util.sys.ClipboardUtil;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListPanelEx {
    /** Local extension key: Boolean, whether the message is chosen in selection mode. */
    public static final String IS_CHECK = "isCheck";
    protected final Container container;
    protected final View rootView;
    protected final RecyclerView messageListView;
    protected final List<IMMessage> items = new ArrayList<>();
    protected final MsgAdapter adapter;

    /**
     * Both anchor and recordOnly are ignored, as is remote, so the list always starts empty and
     * holds only messages received or sent while it is shown; the kit's panel loads the session's
     * earlier messages when it is created.
     */
    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        this.rootView = rootView;
        messageListView = rootView.findViewById(R.id.nim_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.activity);
        layoutManager.setStackFromEnd(true);
        messageListView.setLayoutManager(layoutManager);
        adapter = new MsgAdapter(messageListView, items, container);
        adapter.setEventListener((clickView, viewHolderView, item) -> {
            showLongClickMenu(clickView, item);
            return true;
        });
        messageListView.setAdapter(adapter);
    }

    public List<IMMessage> getItems() {
        return items;
    }

    public MsgAdapter getAdapter() {
        return adapter;
    }

    public void onIncomingMessage(List<IMMessage> messages) {
        for (IMMessage m : messages) add(m);
    }

    public void onMsgSend(IMMessage message) {
        add(message);
    }

    private void add(IMMessage message) {
        if (indexOf(message) >= 0) return;
        if (adapter.isShowCheck()) setCheck(message, false);
        items.add(message);
        adapter.notifyItemInserted(items.size() - 1);
        messageListView.scrollToPosition(items.size() - 1);
    }

    public void onMsgStatusChanged(IMMessage message) {
        int i = indexOf(message);
        if (i < 0) return;
        items.set(i, message);
        adapter.notifyItemChanged(i);
    }

    private int indexOf(IMMessage message) {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isTheSame(message)) return i;
        return -1;
    }

    /** The popup menu of a long-pressed message: copy (text messages) and forward. */
    protected void showLongClickMenu(View anchor, IMMessage message) {
        CustomMsgPopupWindow popup = new CustomMsgPopupWindow(container.activity);
        if (message.getMsgType() == MsgTypeEnum.text) {
            popup.addItem("复制", () -> ClipboardUtil.clipboardCopyText(container.activity, message.getContent()));
        }
        popup.addItem("转发", () -> setShowCheckAttribute(message));
        popup.showPopupWindow(anchor, Gravity.TOP | Gravity.START, 0, 0);
    }

    /** Enters selection mode with that message chosen: a check box per message, the forward bar instead of the input panel. */
    public void setShowCheckAttribute(IMMessage checked) {
        for (IMMessage m : items) setCheck(m, checked != null && m.isTheSame(checked));
        showBars(true);
        adapter.setShowCheck(true);
    }

    /** Leaves selection mode: no check boxes, the input panel back. */
    public void setDefShowCheckAttribute() {
        for (IMMessage m : items) setCheck(m, false);
        showBars(false);
        adapter.setShowCheck(false);
    }

    public boolean isShowCheck() {
        return adapter.isShowCheck();
    }

    /** A copy of the list, each message carrying its "isCheck". */
    public List<IMMessage> getCheckableItems() {
        for (IMMessage m : items) if (!isChecked(m)) setCheck(m, false);
        return new ArrayList<>(items);
    }

    private void showBars(boolean forward) {
        rootView.findViewById(R.id.nim_forward_bar).setVisibility(forward ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.nim_message_bottom_layout).setVisibility(forward ? View.GONE : View.VISIBLE);
    }

    public static boolean isChecked(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        return ext != null && Boolean.TRUE.equals(ext.get(IS_CHECK));
    }

    public static void setCheck(IMMessage message, boolean check) {
        Map<String, Object> ext = message.getLocalExtension();
        ext = ext == null ? new HashMap<>() : new HashMap<>(ext);
        ext.put(IS_CHECK, check);
        message.setLocalExtension(ext);
    }
}
