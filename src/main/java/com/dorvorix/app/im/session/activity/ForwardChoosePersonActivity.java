/*
 * Lets the user pick up to five forward targets from a list handed in by the caller, optionally
 * searching a remote list by typed text, and then submits a forward request built from the
 * caller's map plus the chosen group IDs. The vertical list shows either the caller's entries
 * (mData) or the latest search results, and isShowSearchData records which one. The horizontal
 * strip shows the selected entries. Selection state lives both in each entity's check flag and in
 * the strip adapter's list, and the click handlers update both before refreshing the two adapters.
 * On a successful submit the activity returns RESULT_OK to the caller and closes.
 */
package com.dorvorix.app.im.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.dorvorix.app.im.BTR_IM;
import com.dorvorix.app.im.BTR_IM_UI;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.session.adapter.ForwardChoosePersonAdapter;
import com.dorvorix.app.im.session.adapter.ForwardChoosePersonHorizontalAdapter;
import com.dorvorix.app.im.session.extension.OrderAttachment;
import com.dorvorix.app.im.session.extension.QueueMessageAttachment;
import com.dorvorix.app.im.ui.ToolBarStyle;
import com.dorvorix.app.im.webservice.WebService;
import com.dorvorix.app.im.webservice.observer.WebObserver;
import com.dorvorix.app.im.webservice.response.CreateForwardMsgEntity;
import com.dorvorix.app.im.webservice.response.ForwardChoosePersonEntity;
import com.dorvorix.app.im.webservice.response.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForwardChoosePersonActivity extends UI {

    public static int REQUEST_CODE = 10001;
    /**
     * Keys a caller can use when filling the map passed to start; createJsonDataAndSubmit reads
     * the same literal strings back, and it replaces the targetGroupIds entry with the current
     * selection.
     */
    public static final String targetGroupIds = "targetGroupIds";
    public static final String targetAccounts = "targetAccounts";
    public static final String msgIds = "msgIds";
    public static final String abbreviatedMsg = "abbreviatedMsg";
    public static final String firstDate = "firstDate";
    public static final String lastDate = "lastDate";

    private ToolBarStyle toolBarStyle;
    private String defaultTitle = "搜索";
    private EditText mEt_search;
    private ImageView mIv_delete;
    private RecyclerView mRecyclerView,mRec_h;
    /**
     * Entries passed in by the caller; search picks are also prepended here so they stay in the
     * list after the search text is cleared.
     */
    private List<ForwardChoosePersonEntity> mData;
    private ForwardChoosePersonAdapter mAdapter;
    private ForwardChoosePersonHorizontalAdapter mAdapter_h;
    private TextView mTv_confirm;
    /**
     * Starting list of the horizontal strip adapter; the confirm button refuses to submit while it
     * is empty.
     */
    private List<ForwardChoosePersonEntity> mCheckedList=new ArrayList<>();

    private List<String> targetAccountsList = new ArrayList<>();
    private List<String> targetGroupIdsList = new ArrayList<>();

    /**
     * Forward request fields supplied by the caller through start and read back in
     * createJsonDataAndSubmit.
     */
    private HashMap<String, Object> jsonMap;

    /**
     * The context must be an Activity because it is cast to start for a result, and the list must
     * be Serializable at runtime because it is cast before being put into the intent; the result
     * comes back under the given requestCode.
     */
    public static void start(Context context, List<ForwardChoosePersonEntity> targetGroupList, HashMap<String, Object> json,int requestCode) {
        Intent intent = new Intent(context, ForwardChoosePersonActivity.class);
        intent.putExtra("dataList", (Serializable) targetGroupList);
        intent.putExtra("jsonMap",json);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_choose_person);
        // The extras are read before initView because the main adapter is built around mData.
        mData = (List<ForwardChoosePersonEntity>) getIntent().getSerializableExtra("dataList");
        jsonMap = (HashMap<String, Object>) getIntent().getSerializableExtra("jsonMap");
        initToolBar();
        initView();
        initData();
        initEvent();
    }

    protected void initToolBar() {
        // A style passed in the intent wins; otherwise the shared default style is used.
        toolBarStyle = (ToolBarStyle) getIntent().getSerializableExtra("CUSTOM_TOOLBAR_STYLE");
        if (toolBarStyle == null) toolBarStyle = BTR_IM_UI.getToolBarStyle();
        setToolBar(R.id.toolbar, toolBarStyle);
        if (toolBarStyle.backgroundColorId > 0) {
            getToolBar().setBackgroundColor(getResources().getColor(toolBarStyle.backgroundColorId));
        }
        // The toolbar's own title is kept only when the style sets both a title string and a title
        // resource; otherwise the fixed search title is applied.
        if (!TextUtils.isEmpty(toolBarStyle.titleString) && toolBarStyle.titleId > 0) {
            defaultTitle = getToolBar().getTitle().toString();
        } else {
            defaultTitle = "搜索";
            setTitle(defaultTitle);
        }
    }

    private void initView() {
        mTv_confirm=(TextView)findView(R.id.tv_confirm);
        // colorAccent is resolved from the current theme, following references, so the confirm
        // button takes the accent color.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        mTv_confirm.setBackgroundColor(typedValue.data);

        mEt_search = (EditText) findView(R.id.et_search);
        mIv_delete = (ImageView) findView(R.id.iv_delete);
        mRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ForwardChoosePersonAdapter(mRecyclerView, R.layout.item_forward_choose_person, mData);
        mRecyclerView.setAdapter(mAdapter);

        mRec_h = (RecyclerView) findView(R.id.rec_h);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRec_h.setLayoutManager(linearLayoutManager);
        // The strip starts from mCheckedList, the same list the confirm button checks.
        mAdapter_h = new ForwardChoosePersonHorizontalAdapter(mRec_h, R.layout.item_forward_choose_person_h,mCheckedList);
        mRec_h.setAdapter(mAdapter_h);
    }

    private void initEvent() {
        mIv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which puts the caller's full list
                // back.
                mEt_search.setText("");
            }
        });
        mEt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text leaves search mode and shows mData again; any other text starts a
                // remote search, one request per change.
                String filterText = mEt_search.getText().toString();
                if (TextUtils.isEmpty(filterText)) {
                    isShowSearchData = false;
                    mAdapter.setNewData(mData);
                } else {
                    loadData(filterText);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mRecyclerView.addOnItemTouchListener(new SimpleClickListener<ForwardChoosePersonAdapter>() {
            @Override
            public void onItemClick(ForwardChoosePersonAdapter adapter, View view, int position) {
                List<ForwardChoosePersonEntity> data = mAdapter.getData();
                List<ForwardChoosePersonEntity> checked=mAdapter_h.getData();
                // The limit applies only when an unchecked entry would be added. With five already
                // selected, a sixth tap is refused, but tapping a checked entry to remove it still
                // works.
                if (!data.get(position).isCheck()&&checked.size()>=5){
                    Toast.makeText(ForwardChoosePersonActivity.this,"最多同时选择5个",Toast.LENGTH_SHORT).show();
                    return;
                }
                // In search mode the tapped entry may be a result that is not in mData.
                if (isShowSearchData) {
                    boolean check = data.get(position).isCheck();
                    data.get(position).setCheck(!check);
                    if (data.get(position).isCheck()) {
                        boolean found=false;
                        int index=-1;
                        // The entry is looked up in mData by otherGroupId; if several match, the
                        // last one wins.
                        for (int i = 0; i <mData.size() ; i++) {
                            if (mData.get(i).getOtherGroupId().equals(data.get(position).getOtherGroupId())){
                                index=i;
                                found=true;
                            }
                        }
                        // A match is marked checked in place, and a result not yet in mData is
                        // inserted at index 0 so it shows at the top once the full list returns.
                        if (found){
                            mData.get(index).setCheck(true);
                        }else {
                            mData.add(0,data.get(position));
                        }
                        checked.add(data.get(position));
                        // Clearing the search text leaves search mode and shows mData again with
                        // the new pick.
                        mEt_search.setText("");
                    } else {
                        // Unchecking removes selected entries whose otherGroupId matches the
                        // tapped one.
                        for (int i = 0; i <checked.size() ; i++) {
                            if (checked.get(i).getOtherGroupId().equals(data.get(position).getOtherGroupId())){
                                checked.remove(i);
                            }
                        }
                        mEt_search.setText("");
                    }
                } else {
                    // Outside search mode the tapped entry is an mData element, so toggling its
                    // flag and adding it to or removing it from the selection is enough.
                    boolean check = data.get(position).isCheck();
                    data.get(position).setCheck(!check);
                    if (data.get(position).isCheck()) {
                        checked.add(data.get(position));
                    } else {
                        for (int i = 0; i <checked.size() ; i++) {
                            if (checked.get(i).getOtherGroupId().equals(data.get(position).getOtherGroupId())){
                                checked.remove(i);
                            }
                        }
                    }
                }
                // Both lists are redrawn because the check flags and the selection may both have
                // changed.
                mAdapter.notifyDataSetChanged();
                mAdapter_h.notifyDataSetChanged();
            }

            @Override
            public void onItemChildClick(ForwardChoosePersonAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildLongClick(ForwardChoosePersonAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemLongClick(ForwardChoosePersonAdapter adapter, View view, int position) {

            }
        });

        mRec_h.addOnItemTouchListener(new SimpleClickListener<ForwardChoosePersonHorizontalAdapter>() {
            @Override
            public void onItemChildClick(ForwardChoosePersonHorizontalAdapter adapter, View view, int position) {
                // Tapping a child view of a strip item deselects that entry: matching mData
                // entries get their flag cleared and the entry leaves the selection.
                List<ForwardChoosePersonEntity> checked=mAdapter_h.getData();
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).getOtherGroupId().equals(checked.get(position).getOtherGroupId())){
                        mData.get(i).setCheck(false);
                    }
                }
                checked.remove(position);
                mAdapter_h.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onItemChildLongClick(ForwardChoosePersonHorizontalAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemClick(ForwardChoosePersonHorizontalAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemLongClick(ForwardChoosePersonHorizontalAdapter adapter, View view, int position) {

            }
        });

        mTv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is refused with a toast; otherwise the request is built and
                // sent.
                if (mCheckedList.size()==0){
                    Toast.makeText(ForwardChoosePersonActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
                    return;
                }
                createJsonDataAndSubmit();
            }
        });
    }

    /**
     * True while the main list shows remote search results rather than mData. It is set only when
     * a search answer arrives and cleared when the text becomes empty.
     */
    private boolean isShowSearchData = false;

    private void loadData(String filterText) {
        // Each text change issues its own request, and answers are checked against the current
        // text, so only the answer matching the latest text is shown.
        WebService.getService().getForwardHistoryPerson(filterText).subscribe(new WebObserver<ResponseData<List<ForwardChoosePersonEntity>>>() {
            @Override
            public void success(ResponseData<List<ForwardChoosePersonEntity>> response) {
                // an answer for text that has since been changed or cleared is dropped
                if (isDestroyed() || !filterText.equals(mEt_search.getText().toString())) return;
                List<ForwardChoosePersonEntity> list = response.getModel();
                // Example: mData holds a checked entity with otherGroupId G and the results
                // contain another G. That slot is replaced by the local object, so the row shows
                // as checked and toggling it changes the same object held in the selection.
                if (!list.isEmpty()) {
                    // reuse the local entities so that their check state is kept in the search results
                    for (int i = 0; i <mData.size() ; i++) {
                        for (int j = 0; j <list.size() ; j++) {
                            if (mData.get(i).getOtherGroupId().equals(list.get(j).getOtherGroupId())){
                                list.set(j,mData.get(i));
                            }
                        }
                    }
                }
                // An empty result still replaces the list and enters search mode, which leaves an
                // empty list on screen.
                mAdapter.setNewData(list);
                isShowSearchData = true;
            }

            @Override
            public void fail(ResponseData<List<ForwardChoosePersonEntity>> response) {
                // A failed search leaves the list and the search mode as they were.
                super.fail(response);

            }
        });
    }

    public void createJsonDataAndSubmit() {
        // The ID list is rebuilt from the current selection on every submit, so a retry after a
        // failure sends the latest picks.
        targetGroupIdsList.clear();
        for (ForwardChoosePersonEntity forwardChoosePersonEntity : mCheckedList) {
            targetGroupIdsList.add(forwardChoosePersonEntity.getOtherGroupId());
        }
        // This replaces whatever the caller stored under this key.
        jsonMap.put("targetGroupIds", targetGroupIdsList);
        CreateForwardMsgEntity createForwardMsgEntity = new CreateForwardMsgEntity();
        // These casts require the caller to have stored lists of strings and plain strings under
        // these keys; any other type throws ClassCastException here.
        createForwardMsgEntity.setMsgIds((List<String>) jsonMap.get("msgIds"));
        createForwardMsgEntity.setTargetAccounts((List<String>) jsonMap.get("targetAccounts"));
        createForwardMsgEntity.setTargetGroupIds((List<String>) jsonMap.get("targetGroupIds"));
        createForwardMsgEntity.setAbbreviatedMsg((List<String>) jsonMap.get("abbreviatedMsg"));
        createForwardMsgEntity.setFirstDate((String) jsonMap.get("firstDate"));
        createForwardMsgEntity.setLastDate((String) jsonMap.get("lastDate"));
        createForwardMsgEntity.setSource(BTR_IM.CHANNEL);
        // The dialog stays open until the request succeeds or fails.
        showLoading();
        WebService.getService().createForwardMsg(createForwardMsgEntity).subscribe(new WebObserver<ResponseData<String>>() {
            @Override
            public void success(ResponseData<String> data) {
                super.success(data);
                // If the activity is already finishing, setting the result and finishing are
                // skipped.
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void fail(ResponseData<String> response) {
                // The dialog is closed before the base failure handling runs.
                dismissLoading();
                super.fail(response);
            }
        });
    }

    private void initData() {
    }

    public void showLoading() {
        // No second dialog opens while one is showing, and none opens for an activity that is
        // closing; touching outside does not dismiss it.
        if (!isFinishing() && !DialogMaker.isShowing()) {
            DialogMaker.showProgressDialog(this, null, "加载中", true, dialog -> {
            }).setCanceledOnTouchOutside(false);
        }
    }

    public void dismissLoading() {
        if (DialogMaker.isShowing()) {
            DialogMaker.dismissProgressDialog();
        }
    }

    /**
     * Maps a message to a short bracketed label by type. Text messages return their own content,
     * custom messages are told apart by attachment class, and any other type gets the generic
     * label.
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
            MsgAttachment attachment = iMMessage.getAttachment();
            if (attachment instanceof OrderAttachment) {
                return "[订单消息]";
            } else if (attachment instanceof QueueMessageAttachment) {
                return "[排队消息]";
            } else {
                return "[消息]";
            }
        } else {
            return "[消息]";
        }
    }


}
