/*
 * Runs a chat screen that connects the user to a service group, waits in its queue, holds and ends
 * the session, asks for an evaluation, handles transfers and forwards chosen messages, on top of
 * the NIM UI kit's MessageFragment. onActivityCreated reads the fragment arguments and then either
 * starts a connection (distributeToGroup, then establish, then getClientCurrentSession) or fetches
 * queue status (getUserQueueByGroup). Most steps call a WebService endpoint, show the shared
 * DialogMaker loading dialog first, and dismiss it in the callback. The methods share
 * btrRecentContact, queueByGroupData, establishData, sessionId and container.account, which are
 * read and rewritten as the connection changes. Custom notifications and incoming disconnect,
 * timeout or transfer attachments push the screen back through these same methods.
 */
package com.dorvorix.app.im.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.p.c;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.dorvorix.app.im.BTR_IM;
import com.dorvorix.app.im.BTR_IMService;
import com.dorvorix.app.im.BTR_IM_UI;
import com.dorvorix.app.im.entity.BtrRecentContact;
import com.dorvorix.app.im.preference.Preferences;
import com.dorvorix.app.im.session.actions.ImageAction;
import com.dorvorix.app.im.session.actions.VideoAction;
import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;
import com.dorvorix.app.im.session.activity.ForwardChoosePersonActivity;
import com.dorvorix.app.im.session.extension.DisconnectAttachment;
import com.dorvorix.app.im.session.extension.ForwardAttachment;
import com.dorvorix.app.im.session.extension.OrderAttachment;
import com.dorvorix.app.im.session.extension.QueueMessageAttachment;
import com.dorvorix.app.im.session.extension.TimeoutAttachment;
import com.dorvorix.app.im.session.extension.TransferOriginAttachment;
import com.dorvorix.app.im.session.extension.TransferTargetAttachment;
import com.dorvorix.app.im.session.module.input.BtrInputPanel;
import com.dorvorix.app.im.session.module.list.BtrMessageListPanelEx;
import com.dorvorix.app.im.session.module.list.TopMsgPrompt;
import com.dorvorix.app.im.utils.ToastUtils;
import com.dorvorix.app.im.view.dialog.EvaluateDialog;
import com.dorvorix.app.im.view.dialog.MessageDialog;
import com.dorvorix.app.im.webservice.WebService;
import com.dorvorix.app.im.webservice.observer.WebObserver;
import com.dorvorix.app.im.webservice.response.AbbreviatedMsgEntity;
import com.dorvorix.app.im.webservice.response.CanEvaluate;
import com.dorvorix.app.im.webservice.response.EstablishData;
import com.dorvorix.app.im.webservice.response.ForwardChoosePersonEntity;
import com.dorvorix.app.im.webservice.response.GroupData;
import com.dorvorix.app.im.webservice.response.OrderData;
import com.dorvorix.app.im.webservice.response.QueueByGroupData;
import com.dorvorix.app.im.webservice.response.ResponseData;
import com.dorvorix.app.im.webservice.response.SessionsDate;

import io.reactivex.Single;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Takes its state from the arguments "BTR_RECENT_CONTACT", "ESTABLISH_DATA" and "NEED_CONNECT",
 * which onActivityCreated reads, so the fragment must be created with that bundle.
 */
public class BtrMessageFragment extends MessageFragment {

    /**
     * The contact whose latest session's toGroupId names the group this screen talks to; its
     * current session and current queue are rewritten as the connection starts and ends.
     */
    private BtrRecentContact btrRecentContact;

    /**
     * Kept so onResume can pass the resume on to it.
     */
    BtrInputPanel btrInputPanel;
    /**
     * Copied from the NEED_CONNECT argument; when true, onActivityCreated connects at once and
     * sendOrderMessage is allowed to send the order card.
     */
    boolean needConnect;

    /**
     * 浮窗
     */
    private TopMsgPrompt topMsgPrompt;
    /**
     * connectDialog is built once in onActivityCreated and retries distributeToGroup;
     * reconnectDialog is created lazily and gets new content and a new listener on each
     * showReconnectDialog call.
     */
    private MessageDialog connectDialog, reconnectDialog;
    private MessageDialog cancelConnectDialog;
    /**
     * The last model from getUserQueueByGroup, null until that returns or when it returns no
     * model; a non-null value makes showConnectDialog do nothing and makes reconnect ask before
     * re-queuing.
     */
    private QueueByGroupData queueByGroupData;

    /**
     * Set only when the hosting activity is a BtrP2PMessageActivity; used to show the close button
     * and update the title.
     */
    BtrP2PMessageActivity btrActivity;
    /**
     * Extra request fields merged into the establish call; its "order" entry drives
     * sendOrderMessage, and it is set to null once a session is found or ended so the order is not
     * sent again.
     */
    private HashMap<String, Object> establishData;//转接数据

    /**
     * Holds the latest evaluation dialog, whose tag carries the session id that the confirm
     * listener reads back.
     */
    EvaluateDialog evaluateDialog;
    /**
     * Added and removed in step with the fragment's view through registerCustomMessageObserver; it
     * parses the notification content as JSON and acts on its "type" field.
     */
    Observer myCustomNotificationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            CustomNotification customNotification = ((CustomNotification) arg);
            try {
                JSONObject  dataJson = JSONObject.parseObject(customNotification.getContent());

                // A null parse result gives a null action, so none of the branches below match.
                String action = dataJson != null ? dataJson.getString("type") : null;
                // The server says the user's session changed, so the current session is fetched
                // again and the screen rebinds to it.
                if (dataJson != null && "USER_CURRENT_SESSION_CHANGE".equals( action )) {
                    getClientCurrentSession();
                } else if (dataJson != null && "SESSION_QUEUE".equals( action )) {
                    getUserQueueByGroup();
                } else if (dataJson != null && "FORWARD".equals( action )) {
                    String msg = dataJson.getString( "msg" );
                    if (!TextUtils.isEmpty( msg )) {
                        topMsgPrompt.setType( 4 ).setMessage( msg ).show();
                    } else {
                        topMsgPrompt.hide();
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("myCustomNotificationObserver", e.getMessage());
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Read before the superclass call so that any overridden hook the superclass runs during
        // its setup, such as getInputPanel, already sees the contact.
        btrRecentContact = (BtrRecentContact) getArguments().getSerializable("BTR_RECENT_CONTACT");
        super.onActivityCreated(savedInstanceState);

        // Created after the superclass call because it needs rootView.
        topMsgPrompt = new TopMsgPrompt(getActivity(), rootView, new Handler());//浮窗
        establishData = (HashMap) getArguments().getSerializable("ESTABLISH_DATA");
        needConnect = getArguments().getBoolean("NEED_CONNECT");

        // The close button reflects whether the contact's current session is with the account in
        // sessionId.
        if (getActivity() instanceof BtrP2PMessageActivity) {
            this.btrActivity = (BtrP2PMessageActivity) getActivity();
            showCloseBtn( isConnectingSession() );
        }
        // A null account makes getUserDisplayNameMap pick the account from the contact's own
        // sessions or queue.
        getUserDisplayNameMap(null);

        // The positive button retries the connection through distributeToGroup.
        connectDialog = new MessageDialog( getActivity() ).setContent( "重新连接" ).setPositiveListner(
                (v) -> BtrMessageFragment.this.distributeToGroup() );

        // A new connection goes to the server's distribution; otherwise only the queue status is
        // refreshed so the prompt shows any place the user still holds.
        if ( needConnect ) {
            distributeToGroup();
        } else {
            getUserQueueByGroup();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );
        // Observer registration is tied to the view's lifetime and undone in onDestroyView.
        registerCustomMessageObserver( true );
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        registerCustomMessageObserver( false );
    }

    public void showCloseBtn(boolean isConnect) {
        if (btrActivity != null) {
            btrActivity.showCloseBtn( isConnect );
        }
    }

    /**
     * 展示连接/重新连接的 dialog
     */
    public void showConnectDialog() {
        // Once queue data is known the user is taken as queued, so no connect prompt is shown; the
        // dialog is also not shown twice.
        if (queueByGroupData != null) return;
        if (!connectDialog.isShowing()) {
            connectDialog.show();
        }
    }

    @Override
    protected List<BaseAction> getActionList() {
        // Drops the superclass entry at index 2 and puts this module's image and video actions in
        // slots 0 and 1; the superclass list must hold at least three entries, or remove and set
        // throw IndexOutOfBoundsException.
        List<BaseAction> actions = super.getActionList();
        actions.remove( 2 );

        actions.set( 0, new ImageAction() );
        actions.set( 1, new VideoAction() );
        return actions;
    }

    @Override
    protected MessageListPanelEx getMessageListPanelEx(Container container, View rootView, IMMessage anchor) {
        return new BtrMessageListPanelEx(container, rootView, anchor, false, false);
    }

    @Override
    protected InputPanel getInputPanel(Container container, View rootView, List<BaseAction> actions) {
        // The panel's account is the user account with the group id appended when that id is
        // positive; for example account "u100" with toGroupId 7 gives "u1007", and group 0 leaves
        // "u100".
        String account = Preferences.getUserAccount();
        if (btrRecentContact.getLatestSession() != null
                && btrRecentContact.getLatestSession().getToGroupId() > 0) {
            account = account + btrRecentContact.getLatestSession().getToGroupId();
        }
        btrInputPanel = new BtrInputPanel(container, rootView, actions, account);
        // The switch between text and audio input is turned off for this screen.
        btrInputPanel.setTextAudioSwitchEnable( false );
        return btrInputPanel;
    }


    /**
     * 当前 是否正在和 SessionID 聊天
     */
    public boolean isConnectingSession() {
        // True only when the contact has a current session and its "to" account equals a non-empty
        // sessionId; an empty sessionId always gives false.
        return (btrRecentContact.getCurrentSession() != null) && !TextUtils.isEmpty( sessionId )
                && sessionId.equals( btrRecentContact.getCurrentSession().getTo() );
    }

    public boolean isQueueing() {
        // A queue model with a positive queueId counts as queueing; a model with queueId 0 does
        // not.
        return (queueByGroupData != null) && queueByGroupData.getQueueId() > 0;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (btrInputPanel != null) {
            btrInputPanel.onResume();
        }
    }

    /**
     * 连接
     */
    public void reconnect() {
        // Without queue data the connection starts at once; otherwise the user is asked first, and
        // rank minus one is shown as the users ahead, so rank 3 shows 2.
        if (queueByGroupData == null) {
            distributeToGroup();
        } else {
            showReconnectDialog("您当前已在排队中，前面还有" + (queueByGroupData.getRank() - 1) + "个用户，是否要重新排队？");
        }
    }

    public void showReconnectDialog(String content) {
        if (reconnectDialog == null) {
            reconnectDialog = new MessageDialog( getActivity() );
        }
        // Confirming cancels the current queue entry with reconnect set to true, which then calls
        // distributeToGroup after the cancel succeeds.
        reconnectDialog.setContent(content)
                .setPositiveListner( (v) -> BtrMessageFragment.this.cancelQueue(true) )
                .show();
    }

    /**
     * 是否取消排队
     */
    public void showCancelConnectDialog() {
        if (cancelConnectDialog == null) {
            // Built once with fixed texts; the positive listener is set again on each call and
            // cancels the queue without reconnecting.
            cancelConnectDialog = new MessageDialog( getActivity() )
                    .setPositiveText( "是" )
                    .setNegativeText( "否" )
                    .setContent( "是否取消排队?" );
        }
        cancelConnectDialog.setPositiveListner( (v) -> BtrMessageFragment.this.cancelQueue( false ) ).show();
    }



    public void distributeToGroup() {
        // Each guard returns before any loading dialog is shown, so a call that is already
        // connected, logged out or has no latest session does nothing visible.
        if (isConnectingSession()) return;

        if (BTR_IM.getLoginInfo() == null) {
            return;
        }

        if (btrRecentContact.getLatestSession() == null) {
            return;
        }

        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("accId", BTR_IM.getLoginInfo().getAccount());
        params.put("groupId", btrRecentContact.getLatestSession().getToGroupId() + "");

        // The server picks an account for the group; a model hands over to establish, which keeps
        // the loading dialog open, while an empty model just closes it.
        WebService.getService().distributeToGroup(params)
                .subscribe(new WebObserver<ResponseData<GroupData>>() {
                    @Override
                    public void success(ResponseData<GroupData> data) {
                        if (isDestroyed()) return;

                        if (data.getModel() != null) {
                            establish(data.getModel());
                        } else {
                            dismissLoading();
                        }
                    }

                    @Override
                    public void fail(ResponseData<GroupData> data) {
                        super.fail(data);
                        dismissLoading();
                    }
                });
    }


    public void establish(GroupData groupData) {
        // The guards are checked again because time has passed since distributeToGroup; each early
        // exit closes the loading dialog that call opened.
        if (isConnectingSession()) {
            dismissLoading();
            return;
        }

        if (BTR_IM.getLoginInfo() == null) {
            dismissLoading();
            return;
        }

        if (btrRecentContact.getLatestSession() == null) {
            dismissLoading();
            return;
        }

        // The container's account is set to the assigned account before the request and put back
        // to "" on code 5 and on unknown codes.
        if (container != null) {
            container.account = groupData.getAccId();
        }
        UserInfoHelper.getUserName(groupData.getAccId());

        // establishData is added after the base keys, so a key of the same name there replaces
        // from, source, to or toGroupId; the group's ext is put last and replaces any "ext" from
        // establishData.
        HashMap<String, Object> params = new HashMap<>();
        params.put("from", BTR_IM.getLoginInfo().getAccount());
        params.put("source", BTR_IM.CHANNEL);
        params.put("to", groupData.getAccId());
        params.put("toGroupId", groupData.getGroupId());
        if (establishData != null)
            params.putAll(establishData);
        if (groupData.getExt() != null) {
            params.put("ext", groupData.getExt());
        }

        // Does nothing if the loading dialog from distributeToGroup is still showing.
        showLoading();

        WebService.getService().establish(params)
                .subscribe(new WebObserver<ResponseData<EstablishData>>() {
                    @Override
                    public void success(ResponseData<EstablishData> data) {
                        if (isDestroyed()) return;

                        // Result codes: 0 means connected and the session is fetched, which closes
                        // the loading dialog; 5 shows the message in the top prompt; 3 refreshes
                        // the queue; 4 refreshes the queue and asks to re-queue with the server's
                        // tips; any other code shows the message as a toast.
                        if (data.getModel().getCode() == 0) {
                            getClientCurrentSession();
                        } else if (data.getModel().getCode() == 5) {

                            if (container != null) {
                                container.account = "";
                            }

                            dismissLoading();

                            topMsgPrompt.setType(4)
                                    .setMessage(data.getModel().getMsg()).show();
                        } else if (data.getModel().getCode() == 3) {
                            getUserQueueByGroup();
                        } else if (data.getModel().getCode() == 4) {
                            getUserQueueByGroup();
                            showReconnectDialog(data.getModel().getTips());
                        } else {
                            if (container != null) {
                                container.account = "";
                            }

                            dismissLoading();

                            ToastUtils.show(data.getModel().getMsg());
                        }
                    }

                    @Override
                    public void fail(ResponseData<EstablishData> data) {
                        super.fail(data);
                        dismissLoading();
                    }
                });
    }

    public void sendOrderMessage() {
        // Runs only for screens opened to connect and only when establishData holds an "order"
        // map.
        if (!needConnect) return;

        if (establishData == null || establishData.get("order") == null) return;

        HashMap<String, Object> orderData = (HashMap<String, Object>) establishData.get("order");
        // The "type" value must be an Integer, or the cast throws; per the comment below, 1 and 2
        // load an order or its details by "id", 3 and 4 an inquiry or its details, and 4 also
        // needs "inquiryId".
        int type = (int) orderData.get("type");
        Single<ResponseData<OrderData>> observable = null;
        //1=订单 2=订单详情 3=询价 4=询价详情
        if (type == 1) {
            observable = WebService.getService().getOrderInfo((String) orderData.get("id"));
        } else if (type == 2) {
            observable = WebService.getService().getOrderDetailInfo((String) orderData.get("id"));
        } else if (type == 3) {
            observable = WebService.getService().getInquiryInfo((String) orderData.get("id"));
        } else if (type == 4) {
            observable = WebService.getService().getInquiryDetailInfo((String) orderData.get("inquiryId"), (String) orderData.get("id"));
        }

        // Any other type gives no request and nothing is sent.
        if (observable == null) return;

        observable.subscribe(new WebObserver<ResponseData<OrderData>>() {
            @Override
            public void success(ResponseData<OrderData> data) {
                // The loading dialog is closed before the destroyed check, so it closes even when
                // the fragment is gone.
                dismissLoading();

                if (isDestroyed()) return;

                if (data.getModel() == null) return;

                OrderAttachment attachment = new OrderAttachment();

                // The model is turned into a fastjson object and carType is written again from its
                // getter before the attachment parses it.
                JSONObject model = (JSONObject) JSONObject.toJSON(data.getModel());
                model.put("carType", data.getModel().getCarType());
                attachment.parseContent(model);

                // Addressed to container.account, which getClientCurrentSession sets to the
                // session's account just before it calls this method.
                IMMessage message = MessageBuilder.createCustomMessage(container.account, container.sessionType,
                        "", attachment);

                BtrMessageFragment.this.sendMessage(message);
            }

            @Override
            public void fail(ResponseData<OrderData> data) {
                dismissLoading();
            }
        });
    }



    /**
     * Binds the screen to the first returned session whose toGroupId equals the latest session's
     * group; an empty list or no match leaves the state as it was.
     */
    public void getClientCurrentSession() {
        WebService.getService().getClientCurrentSession()
                .subscribe(new WebObserver<ResponseData<List<SessionsDate>>>() {
                    @Override
                    public void success(ResponseData<List<SessionsDate>> data) {
                        dismissLoading();

                        if (isDestroyed()) return;

                        if (data.getModel() == null) return;

                        if (data.getModel().size() <= 0) {
                            return;
                        }

                        for (SessionsDate sessionsDate : data.getModel()) {
                            if (btrRecentContact.getLatestSession().getToGroupId() == sessionsDate.getToGroupId()) {

                                // The queue is cleared because a live session for this group
                                // replaces any waiting place.
                                btrRecentContact.setCurrentQueue( null );
                                btrRecentContact.setCurrentSession(sessionsDate);

                                sessionId = sessionsDate.getTo();

                                // The title is looked up for the account of the new session.
                                getUserDisplayNameMap(sessionId);

                                if (container != null) {
                                    container.account = sessionId;
                                }

                                // Marks this account as the one being chatted with in the SDK, for
                                // the session type of this screen.
                                NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
                                showCloseBtn( true );
                                // Must run before establishData is cleared, since sendOrderMessage
                                // reads the order from it.
                                sendOrderMessage();
                                establishData = null;
                                return;
                            }
                        }
                    }

                    @Override
                    public void fail(ResponseData<List<SessionsDate>> data) {
                        super.fail(data);

                        dismissLoading();
                    }
                });
    }

    /**
     * 会话结束
     *
     */
    public void disconnectByRemote() {
        // Cleans up locally after the other side ended the session, with no server call; when the
        // latest session has a positive id, the evaluation check runs 1200 ms later.
        SessionsDate sessionsDate = btrRecentContact.getLatestSession();
        if (sessionsDate != null && sessionsDate.getSessionId() > 0) {
            canEvaluateDelayed(sessionsDate);//评价
        }
        establishData = null;
        showCloseBtn( false );
        btrRecentContact.setCurrentSession( null );
        // Tells the SDK that no account is being chatted with any more.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    /**
     * Ends the session from this side: the server call comes first and local state is cleared only
     * on success or when the server reports the session has already ended.
     */
    public void disconnect() {
        establishData = null;

        HashMap<String, String> params = new HashMap<>();
        params.put("from", BTR_IM.getLoginInfo().getAccount());
        params.put("to", sessionId);
        showLoading();
        WebService.getService().disconnect(params)
                .subscribe(new WebObserver<ResponseData<String>>() {
                    @Override
                    public void success(ResponseData<String> data) {
                        if (isDestroyed()) return;

                        SessionsDate sessionsDate = btrRecentContact.getLatestSession();
                        // When an evaluation will be checked, the loading dialog stays open until
                        // canEvaluate's reply closes it.
                        if (sessionsDate != null && sessionsDate.getSessionId() > 0) {
                            canEvaluateDelayed(sessionsDate);//评价
                        } else {
                            dismissLoading();
                        }
                        showCloseBtn( false );
                        btrRecentContact.setCurrentSession( null );
                        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
                    }

                    @Override
                    public void fail(ResponseData<String> data) {
                        super.fail(data);

                        dismissLoading();
                        // The server's session-ended message is treated as a finished disconnect,
                        // so the close button and current session are cleared as on success.
                        if (data != null && "会话已结束".equals(data.getMessage())) {
                            showCloseBtn( false );
                            btrRecentContact.setCurrentSession( null );
                        }
                    }
                });
    }

    @Override
    protected void onMessageIncoming(List<IMMessage> messages) {
        // Queue attachment messages are removed before the list sees them.
        List<IMMessage> dest = new ArrayList<>(messages.size());
        for (IMMessage msg : messages) {
            if (!(msg.getAttachment() instanceof QueueMessageAttachment)) {
                dest.add(msg);
            }
        }

        super.onMessageIncoming(dest);

        // Only the last message in the list panel is checked, so one disconnect, timeout or
        // transfer notice at the end triggers the handling below.
        IMMessage lastMessage = ((BtrMessageListPanelEx) messageListPanel).getLastMessage();
        if (lastMessage != null && lastMessage.getAttachment() != null) {
            MsgAttachment attachment = lastMessage.getAttachment();
            if (attachment instanceof DisconnectAttachment || attachment instanceof TimeoutAttachment) {
                disconnectByRemote();

            } else if (attachment instanceof TransferOriginAttachment) {
                TransferOriginAttachment transferAttachment = (TransferOriginAttachment) attachment;
                // A transfer with the reconnect flag ends this session; a positive target group
                // also starts the move to that group's chat first.
                if (transferAttachment.reconnect()) {
                    if (transferAttachment.getTargetGroupId() > 0) {
                        transferOrigin(transferAttachment.getTargetGroupId());//转接请求
                    }

                    disconnectByRemote();
                }
            }
        }
    }


    /**
     * 转接请求
     */
    public void transferOrigin(int targetGroupId) {
        // After 1500 ms it fetches the recent sessions, closes this activity and opens the chat
        // for the contact whose latest session has the target group; with no match the activity
        // just closes.
        showLoading("您的会话正在转接中，请稍候");
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                BTR_IMService.getClientRecentSession().subscribe((recentContacts -> {
                    if (isDestroyed()) return;
                    // The activity is finished before the lookup, so it closes even when no
                    // matching contact is returned.
                    getActivity().finish();

                    if (recentContacts == null || recentContacts.isEmpty()) {
                        return;
                    }

                    for (BtrRecentContact btrRecentContact : recentContacts) {
                        if (btrRecentContact.getLatestSession() != null &&
                                btrRecentContact.getLatestSession().getToGroupId() == targetGroupId) {

                            BtrP2PMessageActivity.start(getActivity(), btrRecentContact);

                            return;
                        }
                    }
                }));

                // Called right after the subscription is made inside the delayed task.
                dismissLoading();
            }
        }, 1500);
    }


    /**
     * 获取 用户身份名称
     */
    public void getUserDisplayNameMap(String accountId) {
        // With no account given, the account comes from the current session, else from the last
        // history session, else from the current queue's session; with none of these it stays
        // empty.
        if (TextUtils.isEmpty(accountId)) {
            SessionsDate data = null;
            if (btrRecentContact.getCurrentSession() != null
                    && !TextUtils.isEmpty(btrRecentContact.getCurrentSession().getTo())) {
                data = btrRecentContact.getCurrentSession();
            } else if (btrRecentContact.getHistorySessions() != null
                    && !btrRecentContact.getHistorySessions().isEmpty()) {
                data = btrRecentContact.getHistorySessions().get(btrRecentContact.getHistorySessions().size() - 1);
            } else if (btrRecentContact.getCurrentQueue() != null) {
                data = btrRecentContact.getCurrentQueue().getSessionsDate();
            }
            accountId = data == null ? accountId : data.getTo();
        }
        // A copy is needed because accountId is reassigned above and the lambda below may only
        // capture an effectively final variable.
        String finalAccountId = accountId;


        WebService.getService().getUserDisplayNameMap(accountId)
                .subscribe(data -> {
                    if (isDestroyed()) return;

                    if (data.getModel() != null) {
                        String name = data.getModel().get(finalAccountId);
                        if (!TextUtils.isEmpty(name)) {
                            // The title becomes the group name and the display name joined by "-",
                            // and only when the name is non-empty.
                            btrActivity.updateTitle( btrRecentContact.getGroupName() + "-" + name );
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each time the fragment starts, the latest session is checked for a pending evaluation.
        canEvaluate(null);
    }

    /**
     * 获取评价
     */
    public void canEvaluateDelayed(final SessionsDate sessionsDate) {
        // Waits 1200 ms before checking the given session for evaluation.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                BtrMessageFragment.this.canEvaluate(sessionsDate);
            }
        }, 1200);
    }

    public void canEvaluate(final SessionsDate sessionsDate) {
        // With no session given, the latest session is used and must have a positive id; a session
        // passed in skips that check.
        SessionsDate session = sessionsDate;
        if (session == null) {
            session = btrRecentContact.getLatestSession();

            if (session == null) return;

            if (session.getSessionId() <= 0) return;
        }
        final SessionsDate evaluateSession = session;

        // This local sessionId holds the numeric session id as text and hides the sessionId field,
        // which holds an account.
        String sessionId = session.getSessionId() + "";

        WebService.getService().canEvaluate(sessionId)
                .subscribe(new WebObserver<ResponseData<CanEvaluate>>() {
                    @Override
                    public void success(ResponseData<CanEvaluate> data) {
                        if (isDestroyed()) return;

                        dismissLoading();

                        if (data.getModel() != null
                                && data.getModel().isCanEvaluate()) {
                            // The confirm listener reads the session id back from the dialog's tag
                            // and sends the grade as problemSolving and the content as attitude.
                            evaluateDialog = new EvaluateDialog(getActivity())
                                    .setConfirmListner((grade, content) ->
                                            BtrMessageFragment.this.evaluate("" + evaluateDialog.getTag(), grade, content))
                                    .setTitle(TextUtils.isEmpty(data.getModel().getDisplayName())
                                            ? BTR_IM_UI.getBtrEvaluateTitle(evaluateSession) : data.getModel().getDisplayName());
                            evaluateDialog.setTag(sessionId);
                            // The dialog cannot be dismissed with back, so the user must confirm
                            // it.
                            evaluateDialog.setCancelable(false);

                            if (container != null && evaluateSession != null) {
                                // The container's account is pointed at the evaluated session's
                                // account while the dialog is up.
                                container.account = evaluateSession.getTo();
                            }

                            evaluateDialog.show();
                        }
                    }

                    @Override
                    public void fail(ResponseData<CanEvaluate> data) {
                        super.fail(data);
                        dismissLoading();
                    }
                });
    }


    public void cancelQueue(boolean reconnect) {
        // Without queue data there is nothing to cancel.
        if (queueByGroupData == null) return;

        // Read before the call so the callback uses the queueId that was cancelled.
        int queueId = queueByGroupData.getQueueId();

        HashMap<String, Object> params = new HashMap<>();
        params.put("queueId", queueId);

        showLoading();

        WebService.getService().cancelQueue(params)
                .subscribe(new WebObserver<ResponseData>() {
                    @Override
                    public void success(ResponseData data) {
                        if (isDestroyed()) return;

                        topMsgPrompt.hide();
                        shouldCollapseInputPanel();

                        ((BtrMessageListPanelEx) messageListPanel).removeQueueingSendMessage(queueId);

                        // On reconnect the loading dialog stays open while distributeToGroup runs;
                        // otherwise it is closed here.
                        if (reconnect) {
                            distributeToGroup();
                        } else {
                            dismissLoading();
                        }
                    }

                    @Override
                    public void fail(ResponseData data) {
                        super.fail(data);
                        dismissLoading();
                    }
                });
    }

    public void showLoading() {
        // Does nothing without an activity, after the fragment is destroyed, or while any loading
        // dialog is showing, so a second caller's dialog is not shown.
        if ( getActivity() == null ) return;
        if ( isDestroyed() ) return;
        if ( !DialogMaker.isShowing() )
            DialogMaker.showProgressDialog(getActivity(), null, "加载中", true,
                    (dialog) -> {}).setCanceledOnTouchOutside(false);
    }

    /**
     * Same as showLoading but with a caller-given text, which is not shown if a dialog is already
     * open.
     */
    public void showLoading(String msg) {
        if ( getActivity() == null ) return;
        if ( isDestroyed() ) return;
        if ( !DialogMaker.isShowing() )
            DialogMaker.showProgressDialog(getActivity(), null, msg, true ,
                    (dialog) ->  {}).setCanceledOnTouchOutside(false);
    }

    public void dismissLoading() {
        // The DialogMaker dialog is shared, so this closes whichever caller opened it.
        if ( DialogMaker.isShowing() ) DialogMaker.dismissProgressDialog();
    }


    public void evaluate(String sessionId, String problemSolving, String attitude) {
        // An empty id falls back to the latest session's id.
        if (TextUtils.isEmpty(sessionId) && btrRecentContact.getLatestSession() != null) {
            sessionId = "" + btrRecentContact.getLatestSession().getSessionId();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("sessionId", sessionId);

        // The ratings, and the loading dialog, are added only when problemSolving is non-empty;
        // otherwise only sessionId is sent.
        if (!TextUtils.isEmpty(problemSolving)) {
            params.put("problemSolving", problemSolving);

            params.put("attitude", attitude);

            showLoading();
        }

        WebService.getService().evaluate(params)
                .subscribe(new WebObserver<ResponseData<String>>() {
                    @Override
                    public void success(ResponseData<String> data) {
                        if (isDestroyed()) return;

                        dismissLoading();
                    }

                    @Override
                    public void fail(ResponseData<String> data) {
                        super.fail(data);

                        dismissLoading();
                    }
                });
    }

    public void getUserQueueByGroup() {
        // Uses the latest session's group; with no latest session nothing is fetched.
        SessionsDate sessionsDate = btrRecentContact.getLatestSession();
        if (sessionsDate == null) return;

        String toGroupId = sessionsDate.getToGroupId() + "";

        WebService.getService().getUserQueueByGroup(toGroupId)
                .subscribe(new WebObserver<ResponseData<QueueByGroupData>>() {
                    @Override
                    public void success(ResponseData<QueueByGroupData> data) {
                        if (isDestroyed()) return;

                        dismissLoading();

                        // Stored even when null, so a reply without a model clears the queued
                        // state.
                        queueByGroupData = data.getModel();

                        if (queueByGroupData != null
                                && !TextUtils.isEmpty(queueByGroupData.getTips())) {
                            // Non-empty tips are shown in prompt style 3 with a link that opens
                            // the cancel-queue dialog; otherwise the prompt is hidden.
                            topMsgPrompt.setType(3)
                                    .setMessage(queueByGroupData.getTips())
                                    .appendMessage("取消排队", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showCancelConnectDialog();
                                        }
                                    }).show();
                        } else {
                            topMsgPrompt.hide();
                        }
                    }

                    @Override
                    public void fail(ResponseData<QueueByGroupData> data) {
                        super.fail(data);
                        dismissLoading();
                    }
                });
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        // Applies only when the queue cache is on, the user is queueing and a system account is
        // set; the message is then tagged with queueId and groupId (0 without a latest session) in
        // its remote extension.
        if (BTR_IMService.queueCachedOpen && isQueueing() && !TextUtils.isEmpty(BTR_IMService.systemAccount)) {
            ((c) message).b(BTR_IMService.systemAccount);

            // Existing extension maps are kept and new keys added; a missing map is replaced by a
            // new one.
            Map<String, Object> ext = message.getRemoteExtension();
            if(ext == null){
                ext = new HashMap<>();
            }
            ext.put("queueId", queueByGroupData.getQueueId());
            ext.put("groupId", btrRecentContact.getLatestSession() != null
                    ? btrRecentContact.getLatestSession().getToGroupId() : 0);


            Map<String, Object> localExt = message.getLocalExtension();
            if(localExt == null){
                localExt = new HashMap<>();
            }
            // Set in the local extension only, so it stays on this device.
            localExt.put( "hideReadReceipt", true );

            message.setRemoteExtension(ext);
            message.setLocalExtension(localExt);
        }

        return super.sendMessage(message);
    }

    @Override
    public void onForwardClick(List<IMMessage> list) {
        // Each message must have a non-null Boolean "isCheck" in its local extension, or the
        // unboxing below throws.
        super.onForwardClick( list );

        boolean anyChecked = false;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> localExt = list.get( i ).getLocalExtension();
            Boolean isCheck = (Boolean) localExt.get( "isCheck" );
            if (isCheck) {
                anyChecked = true;
            }
        }
        // With nothing checked, the user is asked to choose messages and nothing is sent.
        if (!anyChecked) {
            Toast.makeText( getActivity(), "请选择消息", Toast.LENGTH_SHORT ).show();
            return;
        }

        List<IMMessage> checkedMessages = new ArrayList<>();
        // Checked messages are kept in list order, which createJsonData relies on for its first
        // and last dates.
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> localExt = list.get( i ).getLocalExtension();
            Boolean isCheck = (Boolean) localExt.get( "isCheck" );
            if (isCheck) {
                checkedMessages.add( list.get( i ) );
            }
        }


        showLoading();


        // An empty query fetches the recent forward targets, which are then passed to the chooser
        // together with the summary of the checked messages.
        WebService.getService().getForwardHistoryPerson("")
                .subscribe( new WebObserver<ResponseData<List<ForwardChoosePersonEntity>>>() {
                    @Override
                    public void success(ResponseData<List<ForwardChoosePersonEntity>> data) {

                        if (isDestroyed()) return;

                        dismissLoading();

                        ForwardChoosePersonActivity.start( BtrMessageFragment.this.getActivity(),data.getModel(),createJsonData( checkedMessages ),ForwardChoosePersonActivity.REQUEST_CODE );

                    }

                    @Override
                    public void fail(ResponseData<List<ForwardChoosePersonEntity>> data) {
                        super.fail( data );
                        BtrMessageFragment.this.dismissLoading();
                    }
                } );


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // On any return from the chooser, whatever the result code, the forward bar is hidden, the
        // input layout is shown again and the check state is reset.
        if (requestCode == ForwardChoosePersonActivity.REQUEST_CODE) {
            mLl_bottom_forward.setVisibility( View.GONE );
            inputPanel.messageActivityBottomLayout.setVisibility(View.VISIBLE);
            messageListPanel.setDefShowCheckAttribute();
        }
    }

    /**
     * These fields are cleared and filled again by each createJsonData call, and the same map is
     * returned each time, so a map given out earlier changes with the next call.
     */
    private List<String> msgIdsList = new ArrayList<>(  );
    private List<AbbreviatedMsgEntity> abbreviatedMsgList = new ArrayList<>();
    private HashMap<String, Object> jsonMap = new HashMap<>();
    private String firstDateStr;
    private String lastDateStr;
    /**
     * Builds the forward summary: all server ids, short entries for at most the first three
     * messages, and the dates of the first and last ones; for 5 messages that is 5 ids and 3
     * entries. The list must not be empty.
     */
    public HashMap<String, Object> createJsonData(List<IMMessage> data) {

        abbreviatedMsgList.clear();
        msgIdsList.clear();

        for (IMMessage iMMessage : data) {
            msgIdsList.add(iMMessage.getServerId() + "");
        }

        if (data.size() == 1) {
            abbreviatedMsgList.add( new AbbreviatedMsgEntity( data.get( 0 ).getFromNick(),parseMsgType( data.get( 0 ) ) ) );
        } else if (data.size() == 2) {
            abbreviatedMsgList.add( new AbbreviatedMsgEntity( data.get( 0 ).getFromNick(),parseMsgType( data.get( 0 ) ) ) );
            abbreviatedMsgList.add( new AbbreviatedMsgEntity( data.get( 1 ).getFromNick(),parseMsgType( data.get( 1 ) ) ) );
        } else {
            abbreviatedMsgList.add( new AbbreviatedMsgEntity( data.get( 0 ).getFromNick(),parseMsgType( data.get( 0 ) ) ) );
            abbreviatedMsgList.add( new AbbreviatedMsgEntity( data.get( 1 ).getFromNick(),parseMsgType( data.get( 1 ) ) ) );
            abbreviatedMsgList.add( new AbbreviatedMsgEntity( data.get( 2 ).getFromNick(),parseMsgType( data.get( 2 ) ) ) );
        }


        firstDateStr = millis2String(data.get(0).getTime());
        lastDateStr = millis2String(data.get(data.size() - 1).getTime());


        jsonMap.put( "msgIds", msgIdsList );
        jsonMap.put( "abbreviatedMsg", abbreviatedMsgList );
        jsonMap.put( "firstDate", firstDateStr );
        jsonMap.put( "lastDate", lastDateStr );


        return jsonMap;
    }

    /**
     * Media types map to fixed labels, text returns its own content, known custom attachments get
     * their own labels, and anything else gets a generic label.
     */
    private String parseMsgType(IMMessage iMMessage) {
        if (iMMessage.getMsgType() == MsgTypeEnum.image) {
            return "[图片]";
        } else if (iMMessage.getMsgType() == MsgTypeEnum.file) {
            return "[文件]";
        } else if (iMMessage.getMsgType() == MsgTypeEnum.audio) {
            return "[语音]";
        } else if (iMMessage.getMsgType() == MsgTypeEnum.video) {
            return "[视频]";
        } else if (iMMessage.getMsgType() == MsgTypeEnum.location) {
            return "[定位]";
        } else if (iMMessage.getMsgType() == MsgTypeEnum.text) {
            return iMMessage.getContent();
        } else if (iMMessage.getMsgType() == MsgTypeEnum.custom) {
            if (iMMessage.getAttachment() instanceof OrderAttachment) {
                return "[订单消息]";
            } else if (iMMessage.getAttachment() instanceof QueueMessageAttachment) {
                return "[排队消息]";
            } else if (iMMessage.getAttachment() instanceof ForwardAttachment) {
                return "[转发消息]";
            } else if (iMMessage.getAttachment() instanceof TransferTargetAttachment) {
                return "[转接前沟通记录]";
            }
        }
        return "[消息]";
    }


    private String millis2String(long time) {
        // Formats with second precision on a 24-hour clock in the device's default time zone.
        final Date date = new Date(time);
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        return format.format(date);
    }

    /**
     * true adds the observer to the notification source and false removes it.
     */
    protected void registerCustomMessageObserver(boolean register){
        BTR_IM.addCustomNotificationObervable( myCustomNotificationObserver, register );
    }

    /**
     * Gives callers the contact whose session and queue state this fragment keeps up to date.
     */
    public BtrRecentContact getBtrRecentContact() {
        return btrRecentContact;
    }

}
