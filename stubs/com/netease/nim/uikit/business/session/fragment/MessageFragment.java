// Replacement for the NetEase IM UI kit (not served by a registry): a session's message list and input panel.
package com.netease.nim.uikit.business.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.DefaultActions;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Arguments: "account" (the peer, String), "type" (SessionTypeEnum, default P2P), "customization" (SessionCustomization).
 */
public class MessageFragment extends Fragment implements ModuleProxy {
    protected View rootView;
    protected Container container;
    protected String sessionId;
    protected SessionTypeEnum sessionType;
    protected SessionCustomization customization;
    protected MessageListPanelEx messageListPanel;
    protected InputPanel inputPanel;
    /** The multi-select forward bar, shown instead of the input panel while messages are being chosen. */
    protected View mLl_bottom_forward;
    private int containerId;
    private boolean destroyed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Observer<List<IMMessage>> incomingObserver = messages -> {
        List<IMMessage> mine = new ArrayList<>();
        for (IMMessage m : messages) if (isMyMessage(m)) mine.add(m);
        if (!mine.isEmpty() && messageListPanel != null) onMessageIncoming(mine);
    };
    private final Observer<IMMessage> statusObserver = m -> {
        if (messageListPanel != null) messageListPanel.onMsgStatusChanged(m);
    };

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, parent, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        sessionId = args.getString("account");
        sessionType = args.getSerializable("type") instanceof SessionTypeEnum ? (SessionTypeEnum) args.getSerializable("type") : SessionTypeEnum.P2P;
        customization = (SessionCustomization) args.getSerializable("customization");
        container = new Container(getActivity(), sessionId, sessionType, this);
        messageListPanel = getMessageListPanelEx(container, rootView, null);
        inputPanel = getInputPanel(container, rootView, getActionList());
        mLl_bottom_forward = rootView.findViewById(R.id.nim_forward_bar);
        rootView.findViewById(R.id.nim_forward_button).setOnClickListener(v -> onForwardClick(messageListPanel.getCheckableItems()));
        registerObservers(true);
    }

    /**
     * Only received messages and status changes are observed here, unlike the kit, which also
     * observes read receipts for the session.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingObserver, register);
        service.observeMsgStatus(statusObserver, register);
    }

    /** The picture, video and location actions, then the customization's actions. */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = DefaultActions.create();
        if (customization != null && customization.actions != null) actions.addAll(customization.actions);
        return actions;
    }

    protected MessageListPanelEx getMessageListPanelEx(Container container, View rootView, IMMessage anchor) {
        return new MessageListPanelEx(container, rootView, anchor, false, false);
    }

    protected InputPanel getInputPanel(Container container, View rootView, List<BaseAction> actions) {
        return new InputPanel(container, rootView, actions, true);
    }

    /** Whether an incoming message belongs here: same session type, from this session or the container's peer. */
    protected boolean isMyMessage(IMMessage message) {
        return message.getSessionType() == sessionType
                && (TextUtils.equals(message.getSessionId(), sessionId) || TextUtils.equals(message.getSessionId(), container.account));
    }

    /** This session's incoming messages; appends them to the list. */
    protected void onMessageIncoming(List<IMMessage> messages) {
        messageListPanel.onIncomingMessage(messages);
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        messageListPanel.onMsgSend(message);
        return true;
    }

    /** The forward bar's button: every message of the list, each with a Boolean local extension "isCheck". */
    public void onForwardClick(List<IMMessage> list) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (inputPanel != null) inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the input panel is paused here, and MsgService.setChattingAccount is never called,
     * unlike the kit, which sets this session as the chatting account on resume and clears it on
     * pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (inputPanel != null) inputPanel.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (container != null) registerObservers(false);
    }

    public boolean isDestroyed() {
        return destroyed || getActivity() == null;
    }

    public Handler getHandler() {
        return handler;
    }

    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    /** Closes the action panel and the keyboard; true when something was open. */
    public boolean shouldCollapseInputPanel() {
        return inputPanel != null && inputPanel.collapse();
    }
}
