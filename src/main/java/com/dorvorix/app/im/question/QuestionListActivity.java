/*
 * Lets a user pick a customer-service question category and routes them into a chat session.
 * onCreate reads the intent, where JSON_DATA supplies business identifiers and an entryId hash,
 * and starts loading the recent-session cache. Mode "2" goes straight to directRouting. Otherwise
 * getByEntryId and getQuestionList run at once and share sessionId to decide between resuming an
 * earlier session, routing automatically, or drawing the list for a manual choice. Every routing
 * call ends in startMessageActivity(GroupData), which matches the cached contacts, may fetch a
 * group name, then opens BtrP2PMessageActivity and finishes this screen.
 */
package com.dorvorix.app.im.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.dorvorix.app.im.BTR_IM;
import com.dorvorix.app.im.BTR_IMService;
import com.dorvorix.app.im.BTR_IM_UI;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.entity.BtrRecentContact;
import com.dorvorix.app.im.main.helper.UnreadMessageCountHelper;
import com.dorvorix.app.im.session.SessionHelper;
import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;
import com.dorvorix.app.im.ui.ToolBarStyle;
import com.dorvorix.app.im.utils.SignHelper;
import com.dorvorix.app.im.webservice.WebService;
import com.dorvorix.app.im.webservice.observer.WebObserver;
import com.dorvorix.app.im.webservice.response.CurrentQueue;
import com.dorvorix.app.im.webservice.response.GroupData;
import com.dorvorix.app.im.webservice.response.QuestionData;
import com.dorvorix.app.im.webservice.response.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionListActivity extends UI implements View.OnClickListener {
    /**
     * Category codes sent as the questionType request parameter and in ESTABLISH_DATA; parseIntent
     * treats 0 as "not given" and infers one of these instead.
     */
    public interface QuestionType {
        int INQUIRY = 10;
        int ORDER = 20;
        int OTHER = 30;
        int RETURN = 40;
        int EXCHANGE = 50;
    }

    /**
     * Intent extra keys: QUESTION_TYPE carries an int, JSON_DATA a JSON object whose values are
     * all read as strings.
     */
    public static final String QUESTION_TYPE = "QUESTION_TYPE";
    public static final String JSON_DATA = "JSON_DATA";

    private LinearLayout llQuestionList;
    private List<QuestionData> list;
    private RelativeLayout contentLayout;
    private ScrollView scrollView;
    private TextView tvTitle;
    private String defaultTitle = "选择问题分类";
    private ToolBarStyle toolBarStyle;

    /**
     * Only an initial value; parseIntent always overwrites it, falling back to OTHER when nothing
     * else matches.
     */
    private int questionType = QuestionType.OTHER;
    private String questionName;
    private String mode;
    private String inquiryId;
    private String inquiryDetailId;
    private String supplierId;
    private String orderDetailId;
    private String orderId;
    private String exchangeGoodsDetailId;
    private String exchangeGoodsId;
    private String returnGoodsId;
    private String returnGoodsDetailId;
    private String messageText;

    /**
     * MD5 of all JSON_DATA parameters joined by SignHelper.concatParams, so the same parameters
     * give the same key; getByEntryId uses it to find an earlier session.
     */
    private String entryId;
    /**
     * Three states shared by two async callbacks: -1 while getByEntryId is pending or after it
     * failed, 0 when no session exists, above 0 for a found session id.
     */
    private long sessionId = -1L;
    /**
     * Null until the first getClientRecentSession answer arrives; both id-based
     * startMessageActivity overloads check for null and defer until it is filled.
     */
    private ArrayList<BtrRecentContact> groupItems;

    /**
     * CLEAR_TOP with SINGLE_TOP lets a running instance at the top take the intent through
     * onNewIntent instead of stacking a new screen; the caller's extras are copied across
     * unchanged.
     */
    public static void start(Context context, Intent intent) {
        Intent starter = new Intent();
        starter.setClass(context, QuestionListActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (intent != null) {
            starter.putExtras(intent);
        }
        context.startActivity(starter);
    }

    /**
     * putExtras runs after putExtra, so a QUESTION_TYPE extra already in the caller's intent
     * replaces the questionType argument.
     */
    public static void start(Context context, Intent intent, int questionType) {
        Intent starter = new Intent();
        starter.setClass(context, QuestionListActivity.class);
        starter.putExtra(QUESTION_TYPE, questionType);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (intent != null) {
            starter.putExtras(intent);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);
        initToolBar();
        init();
    }

    /**
     * Uses the style passed as CUSTOM_TOOLBAR_STYLE, else the shared default. The toolbar's own
     * title is kept only when both titleString and titleId are set, because either one missing
     * takes the first branch.
     */
    protected void initToolBar() {
        toolBarStyle = (ToolBarStyle) getIntent().getSerializableExtra("CUSTOM_TOOLBAR_STYLE");
        if (toolBarStyle == null) {
            toolBarStyle = BTR_IM_UI.getToolBarStyle();
        }
        setToolBar(R.id.toolbar, toolBarStyle);
        if (toolBarStyle.backgroundColorId > 0) {
            getToolBar().setBackgroundColor(getResources().getColor(toolBarStyle.backgroundColorId));
        }
        if (TextUtils.isEmpty(toolBarStyle.titleString) || toolBarStyle.titleId <= 0) {
            defaultTitle = "选择问题分类";
            setTitle(defaultTitle);
        } else {
            defaultTitle = getToolBar().getTitle().toString();
        }
    }

    /**
     * findViews must run before any request fills the views, and parseIntent before the requests
     * because they read its fields. The first getClientRecentSession call only warms the
     * groupItems cache without opening anything.
     */
    private void init() {
        findViews();
        parseIntent();
        getClientRecentSession(false, null);

        if ("2".equals(mode)) {
            contentLayout.setVisibility(View.INVISIBLE);
            directRouting();
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            getByEntryId();
            getQuestionList();
        }
    }

    /**
     * Identifier fields change only when JSON_DATA is present, so on a later intent without it the
     * earlier values stay.
     */
    private void parseIntent() {
        questionType = getIntent().getIntExtra(QUESTION_TYPE, 0);
        String jsonData = getIntent().getStringExtra(JSON_DATA);

        if (!TextUtils.isEmpty(jsonData)) {
            HashMap<String, String> hashMap = JSON.parseObject(jsonData,
                    new TypeReference<HashMap<String, String>>() {
                    });

            if (hashMap != null) {
                mode = hashMap.get("mode");
                inquiryId = hashMap.get("inquiryId");
                inquiryDetailId = hashMap.get("inquiryDetailId");
                supplierId = hashMap.get("supplierId");
                orderDetailId = hashMap.get("orderDetailId");
                orderId = hashMap.get("orderId");
                exchangeGoodsDetailId = hashMap.get("exchangeGoodsDetailId");
                exchangeGoodsId = hashMap.get("exchangeGoodsId");
                returnGoodsId = hashMap.get("returnGoodsId");
                returnGoodsDetailId = hashMap.get("returnGoodsDetailId");
                entryId = MD5.getStringMD5(SignHelper.concatParams(hashMap));
                messageText = hashMap.get("messageText");
            }
        }

        // No explicit type given: infer it from the identifiers present
        if (questionType == 0) {
            questionType = QuestionType.OTHER;
            if (!TextUtils.isEmpty(exchangeGoodsDetailId) || !TextUtils.isEmpty(exchangeGoodsId)) {
                questionType = QuestionType.EXCHANGE;
            } else if (!TextUtils.isEmpty(returnGoodsId) || !TextUtils.isEmpty(returnGoodsDetailId)) {
                questionType = QuestionType.RETURN;
            } else if (!TextUtils.isEmpty(orderDetailId) || !TextUtils.isEmpty(orderId)) {
                questionType = QuestionType.ORDER;
            } else if (!TextUtils.isEmpty(supplierId) || !TextUtils.isEmpty(inquiryId) || !TextUtils.isEmpty(inquiryDetailId)) {
                questionType = QuestionType.INQUIRY;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only refreshes the fields; no request is sent again and the drawn list stays as it was.
        setIntent(intent);
        parseIntent();
    }

    private void findViews() {
        llQuestionList = (LinearLayout) findView(R.id.ll_question_list);
        tvTitle = (TextView) findView(R.id.tv_title);
        scrollView = (ScrollView) findView(R.id.scrollView);
        contentLayout = (RelativeLayout) findView(R.id.content_layout);
        // The timestamp is taken once, when the screen is created.
        tvTitle.setText("星云平台客服 " + TimeUtil.getNowDatetime());
    }

    /**
     * Rebuilds all rows from list; an empty or null list leaves the container empty.
     */
    private void updateView() {
        llQuestionList.removeAllViews();
        if (list == null || list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            QuestionData data = list.get(i);
            View view = getLayoutInflater().inflate(R.layout.activity_question_list_item, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(data.getQuestionName());

            // Hides the divider under the last row only.
            if (i == list.size() - 1) {
                view.findViewById(R.id.line).setVisibility(View.GONE);
            }

            // The row's tag carries its QuestionData so onClick can route without looking it up by
            // position.
            view.setTag(data);
            view.setOnClickListener(this);
            llQuestionList.addView(view);
        }
    }

    private void getQuestionList() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("questionType", questionType + "");
        // questionOrgType "2" is sent only when no supplierId was supplied.
        if (TextUtils.isEmpty(supplierId)) {
            paramsMap.put("questionOrgType", "2");
        }

        WebService.getService().getQuestionList(paramsMap).subscribe(new WebObserver<ResponseData<List<QuestionData>>>() {
            @Override
            public void success(ResponseData<List<QuestionData>> responseData) {
                list = responseData.getModel();
                if (list == null) {
                    list = new ArrayList<>();
                }

                // sessionId is -1 until getByEntryId answers, 0 when there is no earlier session,
                // and above 0 when one exists. Whichever of the two requests finishes second
                // starts the automatic routing, so a found session always wins over the question
                // list. The list is still drawn, for when that session's chat cannot be opened.
                if (sessionId > 0L) {
                    updateView();
                    return;
                }

                // Here sessionId is 0, so getByEntryId already answered with no session and this
                // callback, arriving second, performs the routing.
                if (sessionId != -1) {
                    distributeByQuestionSize(list.size());
                }

                updateView();
            }

            @Override
            public void fail(ResponseData<List<QuestionData>> responseData) {
                super.fail(responseData);
            }
        });
    }

    /**
     * With no questions the user goes to group 1; with exactly one, that question is used without
     * a tap; with two or more nothing happens and the user picks a row.
     */
    private void distributeByQuestionSize(int questionSize) {
        if (questionSize == 0) {
            distributeToGroup(1);
        } else if (questionSize == 1) {
            distributeByQuestionData(list.get(0));
        }
    }

    /**
     * questionName is stored for ESTABLISH_DATA. A positive groupId wins; otherwise organization
     * type 2 goes to the platform service, and any other type goes to the supplier.
     */
    private void distributeByQuestionData(QuestionData data) {
        questionName = data.getQuestionName();
        if (data.getGroupId() > 0) {
            distributeToGroup(data.getGroupId());
        } else if (data.getQuestionOrganizationType() == 2) {
            distributeToService();
        } else {
            distributeToSupplier();
        }
    }

    /**
     * The empty-entryId branch sets 0 synchronously, before getQuestionList is even sent, so that
     * callback always sees a settled value in this case.
     */
    private void getByEntryId() {
        if (TextUtils.isEmpty(entryId)) {
            sessionId = 0;
            return;
        }

        showLoading();
        WebService.getService().getByEntryId(entryId).subscribe(new WebObserver<ResponseData<Long>>() {
            @Override
            public void success(ResponseData<Long> responseData) {
                if (responseData.getModel() == null) {
                    sessionId = 0;
                } else {
                    sessionId = responseData.getModel();
                }

                // The loading dialog stays up on this path until startMessageActivity dismisses
                // it.
                if (sessionId > 0L) {
                    startMessageActivity(responseData.getModel());
                } else {
                    dismissLoading();
                    // A non-null list means getQuestionList answered first and skipped routing
                    // while sessionId was -1, so this callback routes instead.
                    if (list != null) {
                        distributeByQuestionSize(list.size());
                    }
                }
            }

            @Override
            public void fail(ResponseData<Long> responseData) {
                // sessionId stays -1 after a failure, so getQuestionList only draws the list and
                // the user must choose.
                super.fail(responseData);
                dismissLoading();
            }
        });
    }

    /**
     * The parameter shadows the field. If the cache is not loaded yet, it is fetched and this
     * method is called again from the callback. A contact is matched by its current session id;
     * without a match nothing opens and the drawn list remains.
     */
    private void startMessageActivity(final long sessionId) {
        if (groupItems == null) {
            getClientRecentSession(true, sessionId);
            return;
        }

        dismissLoading();
        BtrRecentContact recentContact = null;
        if (!groupItems.isEmpty()) {
            for (BtrRecentContact item : groupItems) {
                if (item.getCurrentSession() != null && item.getCurrentSession().getSessionId() == sessionId) {
                    recentContact = item;
                    break;
                }
            }
        }

        if (recentContact == null) {
            return;
        }

        startMessageActivityAndCheckGroupName(recentContact, null);
    }

    /**
     * Matches a cached contact by the group of its latest session. Without a match, it builds a
     * new contact whose CurrentQueue targets the routed group and organization, so the chat screen
     * has a destination.
     */
    private void startMessageActivity(final GroupData groupData) {
        if (groupItems == null) {
            getClientRecentSession(true, groupData);
            return;
        }

        BtrRecentContact recentContact = null;
        if (!groupItems.isEmpty()) {
            for (BtrRecentContact item : groupItems) {
                if (item.getLatestSession() != null && item.getLatestSession().getToGroupId() == groupData.getGroupId()) {
                    recentContact = item;
                    break;
                }
            }
        }

        if (recentContact == null) {
            recentContact = new BtrRecentContact();
            CurrentQueue currentQueue = new CurrentQueue();
            currentQueue.setTargetGroupId(groupData.getGroupId());
            currentQueue.setTargetOrgType(groupData.getOrganizationType());
            currentQueue.setTargetOrgId(groupData.getOrganizationId());
            recentContact.setCurrentQueue(currentQueue);
        }

        startMessageActivityAndCheckGroupName(recentContact, groupData.getExt());
    }

    /**
     * The name lookup runs only for an unnamed contact that has a latest session; contacts built
     * from a CurrentQueue alone go straight through.
     */
    private void startMessageActivityAndCheckGroupName(final BtrRecentContact recentContact, final Object ext) {
        if (TextUtils.isEmpty(recentContact.getGroupName()) && recentContact.getLatestSession() != null) {
            final String groupId = recentContact.getLatestSession().getToGroupId() + "";
            ArrayList<String> groupIds = new ArrayList<>();
            groupIds.add(groupId);
            HashMap<String, ArrayList<String>> map = new HashMap<>();
            map.put("groupIds", groupIds);
            WebService.getService().getMerchantNameByGroupIds(map).subscribe(new WebObserver<ResponseData<Map<String, String>>>() {
                @Override
                public void success(ResponseData<Map<String, String>> data) {
                    dismissLoading();
                    if (data.getModel() != null) {
                        // Results are keyed by the group id as a string; if no name comes back,
                        // the loading dialog is dismissed but no chat opens.
                        String orgName = data.getModel().get(groupId);
                        if (!TextUtils.isEmpty(orgName)) {
                            recentContact.setGroupName(orgName);
                            startMessageActivity(recentContact, ext);
                        }
                    }
                }

                @Override
                public void fail(ResponseData<Map<String, String>> data) {
                    super.fail(data);
                    dismissLoading();
                }
            });
        } else {
            startMessageActivity(recentContact, ext);
        }
    }

    /**
     * Builds ESTABLISH_DATA with the question context plus one business reference, then opens the
     * chat and finishes this screen, so back navigation skips the chooser.
     */
    private void startMessageActivity(BtrRecentContact recentContact, Object ext) {
        ToolBarStyle style = new ToolBarStyle();
        style.titleString = BTR_IM_UI.getBtrSessionTitle(recentContact);

        // Unread counts for this contact's sessions are cleared before the chat opens.
        UnreadMessageCountHelper.clearUnreadCount(recentContact.getUnreadSessionIds());

        Intent intent = new Intent();
        HashMap<String, Object> data = new HashMap<>();
        data.put("entryId", entryId);
        data.put("questionType", questionType);
        data.put("questionName", questionName);

        // Detail ids beat their parent ids, and the order differs from parseIntent's: with orderId
        // and inquiryId both set, questionType is ORDER (20) but the reference has type 3 and the
        // inquiry id. With no ids the map stays empty but is still sent.
        HashMap<String, Object> order = new HashMap<>();
        if (!TextUtils.isEmpty(exchangeGoodsDetailId)) {
            order.put("type", 8);
            order.put("id", exchangeGoodsDetailId);
        } else if (!TextUtils.isEmpty(exchangeGoodsId)) {
            order.put("type", 7);
            order.put("id", exchangeGoodsId);
        } else if (!TextUtils.isEmpty(returnGoodsDetailId)) {
            order.put("type", 6);
            order.put("id", returnGoodsDetailId);
        } else if (!TextUtils.isEmpty(returnGoodsId)) {
            order.put("type", 5);
            order.put("id", returnGoodsId);
        } else if (!TextUtils.isEmpty(inquiryDetailId)) {
            order.put("type", 4);
            order.put("id", inquiryDetailId);
            order.put("inquiryId", inquiryId);
        } else if (!TextUtils.isEmpty(inquiryId)) {
            order.put("type", 3);
            order.put("id", inquiryId);
        } else if (!TextUtils.isEmpty(orderDetailId)) {
            order.put("type", 2);
            order.put("id", orderDetailId);
        } else if (!TextUtils.isEmpty(orderId)) {
            order.put("type", 1);
            order.put("id", orderId);
        }
        if (!TextUtils.isEmpty(messageText)) {
            data.put("messageText", messageText);
        }

        if (ext != null) {
            data.put("ext", ext);
        }
        data.put("order", order);
        intent.putExtra("ESTABLISH_DATA", data);

        BtrP2PMessageActivity.start(this, recentContact, SessionHelper.getP2pCustomization(), style, true, intent);
        this.finish();
    }

    /**
     * Refreshes groupItems, then resumes the group-based jump only when jump is set and a group
     * was given. The lambda parameter shadows the field.
     */
    public void getClientRecentSession(final boolean jump, final GroupData group) {
        if (jump) {
            showLoading();
        }

        BTR_IMService.getClientRecentSession().subscribe(groupItems -> {
            this.groupItems = groupItems;
            if (jump) {
                if (group != null) {
                    dismissLoading();
                    startMessageActivity(group);
                }
            }
        });
    }

    /**
     * With jump set, this overload always retries the session-id lookup once the cache is filled.
     */
    public void getClientRecentSession(final boolean jump, final long sessionId) {
        if (jump) {
            showLoading();
        }

        BTR_IMService.getClientRecentSession().subscribe(groupItems -> {
            this.groupItems = groupItems;
            if (jump) {
                dismissLoading();
                startMessageActivity(sessionId);
            }
        });
    }

    /**
     * The isShowing check keeps overlapping requests to a single dialog; it cannot be closed by an
     * outside touch, and its cancel listener does nothing.
     */
    public void showLoading() {
        if (!DialogMaker.isShowing()) {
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
     * Asks the server to assign the logged-in account to the given group; the GroupData it returns
     * drives the chat opening.
     */
    public void distributeToGroup(long groupId) {
        showLoading();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accId", BTR_IM.getLoginInfo().getAccount());
        paramsMap.put("groupId", groupId);
        WebService.getService().distributeToGroup(paramsMap).subscribe(new WebObserver<ResponseData<GroupData>>() {
            @Override
            public void success(ResponseData<GroupData> data) {
                if (data.getModel() != null) {
                    startMessageActivity(data.getModel());
                }
            }

            @Override
            public void fail(ResponseData<GroupData> data) {
                super.fail(data);
                dismissLoading();
            }
        });
    }

    /**
     * Sends order and inquiry ids, and orderId as well as orderDetailId, so the server can pick a
     * platform service group.
     */
    public void distributeToService() {
        showLoading();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accId", BTR_IM.getLoginInfo().getAccount());
        paramsMap.put("orderDetailId", orderDetailId);
        paramsMap.put("orderId", orderId);
        paramsMap.put("inquiryId", inquiryId);
        WebService.getService().distributeToService(paramsMap).subscribe(new WebObserver<ResponseData<GroupData>>() {
            @Override
            public void success(ResponseData<GroupData> data) {
                if (data.getModel() != null) {
                    startMessageActivity(data.getModel());
                }
            }

            @Override
            public void fail(ResponseData<GroupData> data) {
                super.fail(data);
                dismissLoading();
            }
        });
    }

    /**
     * Used only in mode "2", where no question list is shown; the server picks the group from the
     * supplied ids.
     */
    public void directRouting() {
        showLoading();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accId", BTR_IM.getLoginInfo().getAccount());
        paramsMap.put("orderDetailId", orderDetailId);
        paramsMap.put("inquiryId", inquiryId);
        paramsMap.put("supplierId", supplierId);
        WebService.getService().directRouting(paramsMap).subscribe(new WebObserver<ResponseData<GroupData>>() {
            @Override
            public void success(ResponseData<GroupData> data) {
                if (data.getModel() != null) {
                    startMessageActivity(data.getModel());
                }
            }

            @Override
            public void fail(ResponseData<GroupData> data) {
                super.fail(data);
                dismissLoading();
            }
        });
    }

    /**
     * Same parameters as directRouting but a different endpoint, reached when a chosen question's
     * organization type is not 2 and it has no group.
     */
    public void distributeToSupplier() {
        showLoading();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accId", BTR_IM.getLoginInfo().getAccount());
        paramsMap.put("orderDetailId", orderDetailId);
        paramsMap.put("inquiryId", inquiryId);
        paramsMap.put("supplierId", supplierId);
        WebService.getService().distributeToSupplier(paramsMap).subscribe(new WebObserver<ResponseData<GroupData>>() {
            @Override
            public void success(ResponseData<GroupData> data) {
                if (data.getModel() != null) {
                    startMessageActivity(data.getModel());
                }
            }

            @Override
            public void fail(ResponseData<GroupData> data) {
                super.fail(data);
                dismissLoading();
            }
        });
    }

    /**
     * Rows carry their QuestionData as the tag; a view without a tag is ignored.
     */
    @Override
    public void onClick(View view) {
        QuestionData data = (QuestionData) view.getTag();
        if (data == null) {
            return;
        }
        distributeByQuestionData(data);
    }
}
