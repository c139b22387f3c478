/*
 * Shows a one-to-one chat screen built on the UIKit P2P activity, adding a close button that asks
 * for confirmation and then disconnects the session, a phone button filled in from a merchant
 * lookup, and custom toolbar styling. The static start overloads chain into the last one, which
 * packs the account, customization, toolbar style, a copy of the contact and a connect flag into
 * the intent. fragment() hands those same extras to a BtrMessageFragment kept in a field, which
 * the close dialog and the other buttons later read. Titles passed to setTitle are dropped, and
 * only updateTitle reaches the toolbar.
 */
package com.dorvorix.app.im.session.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.dorvorix.app.im.BTR_IM;
import com.dorvorix.app.im.BTR_IM_UI;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.entity.BtrRecentContact;
import com.dorvorix.app.im.main.helper.UnreadMessageCountHelper;
import com.dorvorix.app.im.session.SessionHelper;
import com.dorvorix.app.im.session.fragment.BtrMessageFragment;
import com.dorvorix.app.im.ui.OptionsButtonClose;
import com.dorvorix.app.im.ui.OptionsButtonPhone;
import com.dorvorix.app.im.ui.ToolBarStyle;
import com.dorvorix.app.im.view.dialog.MessageDialog;
import com.dorvorix.app.im.webservice.WebService;
import com.dorvorix.app.im.webservice.observer.WebObserver;
import com.dorvorix.app.im.webservice.response.ResponseData;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 点对点聊天界面
 * <p/>
 */
public class BtrP2PMessageActivity extends P2PMessageActivity {

    /**
     * Set only when the buttons list holds an OptionsButtonClose; showCloseBtn does nothing while
     * it is null.
     */
    private ImageView closeBtn;
    /**
     * Created only for an OptionsButtonPhone; its tag holds the current icon id and decides what a
     * click does.
     */
    private ImageView phoneBtn;
    /**
     * Built in onCreate; its negative button carries the confirm label and disconnects the
     * fragment.
     */
    private MessageDialog messageDialog;
    private ToolBarStyle toolBarStyle;
    private BtrMessageFragment fragment;
    /**
     * Stays empty until the merchant lookup returns a non-empty number, and a click dials only
     * when it is non-empty.
     */
    String phoneNum = "";//电话号码
    /*********************** 会话初始化 ***********************/
    public static void start(Context context, BtrRecentContact btrRecentContact) {

        ToolBarStyle toolBarStyle = new ToolBarStyle();
        // The title is derived from the contact, and the read-state reset happens before the
        // screen opens.
        toolBarStyle.titleString = BTR_IM_UI.getBtrSessionTitle(btrRecentContact);
        //清空未读消息
        UnreadMessageCountHelper.clearUnreadCount(btrRecentContact.getUnreadSessionIds());

        // Uses the P2P session customization from SessionHelper and does not ask for a connection.
        BtrP2PMessageActivity.start(context,btrRecentContact,SessionHelper.getP2pCustomization(),toolBarStyle);
    }

    public static void start(Context context, BtrRecentContact btrRecentContact, SessionCustomization customization, ToolBarStyle toolBarStyle) {
        // Defaults needConnect to false.
        BtrP2PMessageActivity.start(context,btrRecentContact,customization,toolBarStyle,false);
    }

    public static void start(Context context, BtrRecentContact btrRecentContact, SessionCustomization customization, ToolBarStyle toolBarStyle,boolean needConnect) {
        // Passes no outside extras to merge.
        BtrP2PMessageActivity.start(context,btrRecentContact,customization,toolBarStyle,needConnect,null);
    }

    public static void start(Context context, BtrRecentContact btrRecentContact, SessionCustomization customization, ToolBarStyle toolBarStyle, boolean needConnect, Intent externalIntent) {
        // 传入的联系人副本不携带最新消息
        BtrRecentContact localRecentContact = BtrRecentContact.copy(btrRecentContact);
        // Only the copy loses its latest message, so the caller's contact keeps it while the
        // contact sent in the intent has none.
        localRecentContact.setLatestMessage(null);

        Intent intent = new Intent();
        if (externalIntent != null) {
            // Outside extras go in first, so any of the keys written below override same-named
            // values from them.
            intent.putExtras(externalIntent);
        }
        // With no current session the account extra is an empty string rather than null.
        intent.putExtra("account", btrRecentContact.getCurrentSession()!=null ? btrRecentContact.getCurrentSession().getTo() : "");//对方的 account
        intent.putExtra("customization", customization);
        intent.putExtra("CUSTOM_TOOLBAR_STYLE", toolBarStyle);
        intent.putExtra("BTR_RECENT_CONTACT", localRecentContact);
        intent.putExtra("NEED_CONNECT", needConnect);
        intent.setClass(context, BtrP2PMessageActivity.class);
        // SINGLE_TOP together with CLEAR_TOP makes an existing instance in the task receive the
        // intent, with activities above it cleared, instead of a second chat screen being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In this dialog the negative button holds the confirm label and runs the disconnect,
        // while the positive button is the cancel choice; the fragment field is checked for null
        // before use.
        messageDialog = new MessageDialog(this).setTips("提醒").setContent("是否确认断开会话？").setNegativeText("确认").setPositiveText("取消").setNegativeListner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fragment!=null){
                    fragment.disconnect();
                }
            }
        });
    }

    /**
     * Takes the connection state and shows the close button only while connected; it is a no-op if
     * no close button was added.
     */
    public void showCloseBtn(boolean isConnected){
        if(closeBtn!=null){
            closeBtn.setVisibility(isConnected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initToolBar() {
        // lookup the toolbar widget
        toolBarStyle = (ToolBarStyle) getIntent().getSerializableExtra("CUSTOM_TOOLBAR_STYLE");
        // Falls back to the app-wide style when the intent carries none, for example when the
        // screen is opened without the static start helpers.
        if(toolBarStyle==null){
            toolBarStyle = BTR_IM_UI.getToolBarStyle();
        }
        setToolBar(R.id.toolbar, toolBarStyle);
        // A backgroundColorId of 0 or less means no colour override, which leaves the toolbar's
        // own background.
        if (toolBarStyle.backgroundColorId > 0) {
            getToolBar().setBackgroundColor(getResources().getColor(toolBarStyle.backgroundColorId));
        }
    }

    /**
     * view初始化之前，为fragment准备初始化数据
     */
    @Override
    protected MessageFragment fragment() {
        // Reuses every intent extra (account, customization, style, contact, connect flag) as
        // fragment arguments and adds the P2P session type; the start helpers always put extras,
        // so getExtras returns a bundle on that path.
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        // The fragment is kept in a field so the dialog and the toolbar buttons can reach it.
        fragment = new BtrMessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(com.netease.nim.uikit.R.id.message_fragment_container);
        return fragment;
    }


    @Override
    protected void addRightCustomViewOnActionBar(final UI context, List<SessionCustomization.OptionsButton> buttons) {


        Toolbar toolBar = getToolBar();
        // Without a toolbar no buttons are added, so closeBtn and phoneBtn stay null.
        if (toolBar == null) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout customMenu = (LinearLayout) inflater.inflate(com.netease.nim.uikit.R.layout.nim_action_bar_custom_view, null);
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        //添加设置按钮
        for (final SessionCustomization.OptionsButton button : buttons) {
            // Each button becomes one ImageView in the custom menu, and the button's type decides
            // its icon and click handling.
            ImageView view = null;
            if(button instanceof OptionsButtonClose){
                // The close button's click only opens the confirm dialog; the disconnect itself
                // happens in the dialog's listener.
                closeBtn = getOptionsButtonView(button.iconId, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageDialog.show();
                    }
                });
                customMenu.addView(closeBtn, layoutParams);
            } else if(button instanceof OptionsButtonPhone){
                // The phone button starts with the unavailable icon, hidden and tagged with that
                // icon id, until getMerchantPhone answers.
                phoneBtn = getOptionsButtonView(OptionsButtonPhone.phone_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag mirrors the icon id, so while it equals the unavailable id a
                        // click shows a notice and never dials.
                        if((int)view.getTag()==OptionsButtonPhone.phone_no){//无效
                            new MessageDialog(BtrP2PMessageActivity.this).setTips("提示").setContent("电话号码升级维护中，暂不能拨打").setNegativeText("").setPositiveText("确认").show();
                            return;
                        }
                        if (!TextUtils.isEmpty(phoneNum)){//有效
                            callPhone(phoneNum);
                        }
                    }
                });
                phoneBtn.setTag(OptionsButtonPhone.phone_no);
                customMenu.addView(phoneBtn, layoutParams);
                phoneBtn.setVisibility(View.GONE);
                // The lookup runs after phoneBtn exists, since its callbacks write to that field.
                getMerchantPhone();
            } else {
                // Any other button gets a string argument built from the fragment's contact; for
                // example, account "abc" and group 12 give "abc&groupId=12", and without a latest
                // session both parts are empty, giving "&groupId=".
                view = getOptionsButtonView(button.iconId, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String account = "";
                        String groupId ="";
                        BtrRecentContact contact = fragment.getBtrRecentContact();
                        if(contact!=null&&contact.getLatestSession()!=null){
                            account = contact.getLatestSession().getTo();
                            groupId = contact.getLatestSession().getToGroupId()+"";
                        }
                        button.onClick(BtrP2PMessageActivity.this, view, account+"&groupId="+groupId);
                    }
                });
                customMenu.addView(view, layoutParams);
            }
        }
        // The menu sits at the right end of the toolbar and is centred vertically.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        toolBar.addView(customMenu, params);
    }

    /**
     * Builds one toolbar button with its icon, the shared selector background, 4dp left and 2dp
     * right padding, and the click listener.
     */
    protected ImageView getOptionsButtonView(@DrawableRes int optionsIconId, View.OnClickListener listener) {
        ImageView imageButton = new ImageView(this);
        imageButton.setImageResource(optionsIconId);
        imageButton.setBackgroundResource(R.drawable.btr_action_bar_button_selector);
        imageButton.setPadding(ScreenUtil.dip2px(4), 0, ScreenUtil.dip2px(2), 0);
        imageButton.setOnClickListener(listener);
        return imageButton;
    }

    public void getMerchantPhone(){
        // Reads the contact copy that start placed in the intent; the group id of its latest
        // session is the key for the lookup.
        final BtrRecentContact contact = (BtrRecentContact)getIntent().getSerializableExtra("BTR_RECENT_CONTACT");
        if(contact==null||contact.getLatestSession()==null){
            return;
        }
        WebService.getService()
                .getMerchantPhone(contact.getLatestSession().getToGroupId()+"")
                .subscribe(new WebObserver<ResponseData<String>>() {
                    @Override
                    public void success(ResponseData<String> data) {
                        // Any answer makes the button visible; an empty model keeps the
                        // unavailable icon and tag, while a non-empty one switches to the dial
                        // icon and stores the number.
                        phoneBtn.setVisibility(View.VISIBLE);
                        if(TextUtils.isEmpty(data.getModel())){//无效
                            phoneBtn.setImageResource(OptionsButtonPhone.phone_no);
                            phoneBtn.setTag(OptionsButtonPhone.phone_no);
                        } else {//有效
                            phoneBtn.setImageResource(OptionsButtonPhone.phone);
                            phoneBtn.setTag(OptionsButtonPhone.phone);
                            phoneNum = data.getModel();
                        }
                    }

                    @Override
                    public void fail(ResponseData<String> error) {
                        // A failed lookup shows the button in its unavailable state, so a click
                        // gives the notice instead of dialling.
                        phoneBtn.setVisibility(View.VISIBLE);
                        phoneBtn.setImageResource(OptionsButtonPhone.phone_no);
                        phoneBtn.setTag(OptionsButtonPhone.phone_no);
                    }

                });



    }
    /**
     * Bridges the app-level java.util Observable of custom notifications to the inherited
     * commandObserver.
     */
    Observer myCustomNotificationObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            commandObserver.onEvent((CustomNotification) arg);
        }
    };

    private void callPhone(String phoneNum){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
        // the call.
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
    /**
     * This is the only path to the real title setter, because setTitle below is overridden.
     */
    public void updateTitle(CharSequence title){
        super.setTitle(title);
    }

    /**
     * Ignores every title passed to setTitle, including calls from inherited code, so the title
     * changes only through updateTitle.
     */
    @Override
    public void setTitle(CharSequence title) {
        // 标题只通过 updateTitle 设置
    }
    @Override
    protected void registerCustomMessageObserver(boolean register) {
        // Subscribes or unsubscribes the notification bridge with the app-level observable instead
        // of the SDK's own observer.
        BTR_IM.addCustomNotificationObervable(myCustomNotificationObserver,register);
    }
}
