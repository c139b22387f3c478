/*
 * Shows a forwarded chat record as a list. It fetches the record's messages from the web service
 * by forward message id, turns the JSON attach string of each picture, file or video entry into an
 * SDK attachment object, and hands the list to the adapter. While the screen is open it listens to
 * the SDK's attachment transfer progress, matches each event to a list row by client message id,
 * stores the fraction in the adapter and redraws that row. onCreate sets up the toolbar, views and
 * observer before the request starts, and onDestroy unregisters the observer.
 */
package com.dorvorix.app.im.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.dorvorix.app.im.BTR_IM_UI;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.session.adapter.ForwardChatRecordAdapter;
import com.dorvorix.app.im.ui.ToolBarStyle;
import com.dorvorix.app.im.webservice.WebService;
import com.dorvorix.app.im.webservice.observer.WebObserver;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;
import com.dorvorix.app.im.webservice.response.ResponseData;

import java.util.List;

/**
 * 消息转发记录
 */
public class ForwardChatRecordActivity extends UI {

    private RecyclerView mRecyclerView;
    /**
     * The id passed in by start; it keys the server request.
     */
    private String mForwardMsgId;
    /**
     * The title used when the toolbar style does not supply one.
     */
    private String defaultTitle = "聊天记录";
    private ToolBarStyle toolBarStyle;
    private ForwardChatRecordAdapter mAdapter;

    public static void start(Context context, String forwardMsgId, boolean isNewTask) {
        Intent intent = new Intent(context, ForwardChatRecordActivity.class);
        // A new-task flag is needed when starting from a context that is not an activity.
        if (isNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("forwardMsgId", forwardMsgId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record);
        initToolBar();
        initView();
        initData();
        initEvent();
    }

    protected void initToolBar() {
        // lookup the toolbar widget
        toolBarStyle = (ToolBarStyle) getIntent().getSerializableExtra("CUSTOM_TOOLBAR_STYLE");
        if(toolBarStyle==null){
            toolBarStyle = BTR_IM_UI.getToolBarStyle();
        }
        setToolBar(R.id.toolbar, toolBarStyle);
        if (toolBarStyle.backgroundColorId > 0) {
            getToolBar().setBackgroundColor(getResources().getColor(toolBarStyle.backgroundColorId));
        }
        // Uses the default title when the style lacks a title string or a positive title id;
        // otherwise it records the toolbar's current title as defaultTitle.
        if (TextUtils.isEmpty(toolBarStyle.titleString) || toolBarStyle.titleId<=0) {
            setTitle(defaultTitle);
        } else {
            defaultTitle = getToolBar().getTitle().toString();
        }
    }

    private void initView() {
        mForwardMsgId = getIntent().getStringExtra("forwardMsgId");
        mRecyclerView = findView(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data, and rows arrive in initData.
        mAdapter = new ForwardChatRecordAdapter(mRecyclerView, null);
        mRecyclerView.setAdapter(mAdapter);
        // Registered here so progress events are heard from the start; onDestroy removes the
        // observer.
        registerObservers(true);
    }

    private void initData() {
        showLoading();
        WebService.getService()
                .getForwardChatRecordData(mForwardMsgId)
                .subscribe(new WebObserver<ResponseData<List<ForwardChatRecordEntity>>>() {
                    @Override
                    public void success(ResponseData<List<ForwardChatRecordEntity>> data) {
                        super.success(data);
                        // The response may arrive after the screen is destroyed, in which case
                        // nothing is touched, not even the loading dialog.
                        if (isDestroyed()) {
                            return;
                        }
                        dismissLoading();

                        // Attach values are read as strings and then parsed; for example, size
                        // "2048" becomes 2048L, and w "640" with h "480" set the image dimensions.
                        // Entries of other types are left as they came.
                        for (int i = 0; i < data.getModel().size(); i++) {
                            if (data.getModel().get(i).getMsgType().equals("PICTURE")) {
                                JSONObject attach = JSON.parseObject(data.getModel().get(i).getAttach());
                                ImageAttachment attachment = new ImageAttachment();
                                attachment.setUrl(attach.getString("url"));
                                attachment.setExtension(attach.getString("ext"));
                                attachment.setSize(Long.valueOf(attach.getString("size")));
                                attachment.setDisplayName(attach.getString("name"));
                                attachment.setWidth(Integer.valueOf(attach.getString("w")));
                                attachment.setHeight(Integer.valueOf(attach.getString("h")));
                                data.getModel().get(i).setAttachment(attachment);
                            } else if (data.getModel().get(i).getMsgType().equals("FILE")) {
                                JSONObject attach = JSON.parseObject(data.getModel().get(i).getAttach());
                                FileAttachment attachment = new FileAttachment();
                                attachment.setUrl(attach.getString("url"));
                                attachment.setExtension(attach.getString("ext"));
                                attachment.setSize(Long.valueOf(attach.getString("size")));
                                attachment.setDisplayName(attach.getString("name"));
                                data.getModel().get(i).setAttachment(attachment);
                            } else if (data.getModel().get(i).getMsgType().equals("VIDEO")) {
                                // Video adds a duration parsed from "dur" on top of the fields
                                // that pictures use.
                                JSONObject attach = JSON.parseObject(data.getModel().get(i).getAttach());
                                VideoAttachment attachment = new VideoAttachment();
                                attachment.setUrl(attach.getString("url"));
                                attachment.setExtension(attach.getString("ext"));
                                attachment.setSize(Long.valueOf(attach.getString("size")));
                                attachment.setDisplayName(attach.getString("name"));
                                attachment.setWidth(Integer.valueOf(attach.getString("w")));
                                attachment.setHeight(Integer.valueOf(attach.getString("h")));
                                attachment.setDuration(Long.valueOf(attach.getString("dur")));
                                data.getModel().get(i).setAttachment(attachment);
                            }
                        }

                        // The whole list replaces the adapter's data in one step, after every
                        // entry has been processed.
                        mAdapter.setNewData(data.getModel());
                    }

                    @Override
                    public void fail(ResponseData<List<ForwardChatRecordEntity>> data) {
                        super.fail(data);
                        // On failure the loading dialog closes and the adapter keeps whatever data
                        // it already had.
                        dismissLoading();
                    }
                });
    }

    private void initEvent() {

    }

    /**
     * Held in a field so that the same instance can be passed to both register and unregister
     * calls.
     */
    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            onAttachmentProgressChange(progress);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerObservers(false);
    }

    /**
     * ************************************* 语音、图片、文件等附件消息状态监听注册 **************************************
     */

    private void registerObservers(boolean register) {
        // Passing true adds the observer and false removes it.
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(attachmentProgressObserver, register);
    }

    private void onAttachmentProgressChange(AttachmentProgress progress) {
        // The index comes from a linear search; -1, or an index outside the current data, fails
        // the range check and the event is dropped.
        int index = getItemIndex(progress.getUuid());
        if (index >= 0 && index < mAdapter.getData().size()) {
            ForwardChatRecordEntity item = mAdapter.getData().get(index);
            // The fraction done, for example 512 of 2048 bytes gives 0.25; it is stored in the
            // adapter under the row's client message id.
            float value = (float) progress.getTransferred() / (float) progress.getTotal();

            // update progress
            mAdapter.putProgress(item.getMsgIdClient(), value);

            // update item
            refreshViewHolderByIndex(index);
        }
    }

    private void refreshViewHolderByIndex(final int index) {
        // The row refresh is posted so the adapter is notified on the UI thread, whatever thread
        // delivered the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index < 0) {
                    return;
                }
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    private int getItemIndex(String uuid) {
        // Returns the first row whose client message id equals the uuid; TextUtils.equals treats
        // two nulls as equal.
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            ForwardChatRecordEntity item = mAdapter.getData().get(i);
            if (TextUtils.equals(item.getMsgIdClient(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    public void showLoading() {
        // Skips while the activity is finishing or a progress dialog is already showing, so
        // repeated calls don't stack dialogs.
        if (!isFinishing() && !DialogMaker.isShowing()) {
            // The dialog is cancelable with a cancel listener that does nothing, and touches
            // outside it don't dismiss it.
            DialogMaker.showProgressDialog(this, null, "加载中", true, dialog -> {

            }).setCanceledOnTouchOutside(false);
        }
    }

    public void dismissLoading() {
        // Dismisses only when a dialog is showing, so repeated calls have no effect.
        if (DialogMaker.isShowing()) {
            DialogMaker.dismissProgressDialog();
        }
    }
}
