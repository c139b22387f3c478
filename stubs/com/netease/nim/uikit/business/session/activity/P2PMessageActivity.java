// Replacement for the NetEase IM UI kit (not served by a registry): the one-to-one chat screen.
package com.netease.nim.uikit.business.session.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.List;

/**
 * Intent extras: "account" (the peer, String) and "customization" (SessionCustomization). All extras, plus "type",
 * become the fragment's arguments.
 */
public class P2PMessageActivity extends UI {
    protected String sessionId;
    protected SessionCustomization customization;
    protected MessageFragment messageFragment;

    /** Custom notifications (commands) of this chat. */
    protected Observer<CustomNotification> commandObserver = notification -> {
        if (sessionId == null || sessionId.equals(notification.getSessionId()) || sessionId.equals(notification.getFromAccount())) {
            LogUtil.i("P2PMessageActivity", "command: " + notification.getContent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        initToolBar();
        showSession();
        if (customization != null && customization.buttons != null) addRightCustomViewOnActionBar(this, customization.buttons);
        registerCustomMessageObserver(true);
    }

    /** A new start of this screen (SINGLE_TOP) shows the new session in a new fragment; the toolbar buttons stay. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showSession();
    }

    private void showSession() {
        sessionId = getIntent().getStringExtra("account");
        customization = (SessionCustomization) getIntent().getSerializableExtra("customization");
        messageFragment = fragment();
        getSupportFragmentManager().beginTransaction().replace(messageFragment.getContainerId(), messageFragment).commitAllowingStateLoss();
    }

    protected void initToolBar() {
        setToolBar(R.id.toolbar, new NimToolBarOptions());
    }

    /** The fragment to host (called before it is shown). */
    protected MessageFragment fragment() {
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    /** One icon per button on the right of the toolbar; a tap calls the button's onClick with the session id. */
    protected void addRightCustomViewOnActionBar(UI context, List<SessionCustomization.OptionsButton> buttons) {
        Toolbar toolbar = getToolBar();
        if (toolbar == null) return;
        LinearLayout menu = (LinearLayout) getLayoutInflater().inflate(R.layout.nim_action_bar_custom_view, toolbar, false);
        for (SessionCustomization.OptionsButton button : buttons) {
            ImageView view = new ImageView(context);
            view.setImageResource(button.iconId);
            view.setPadding(ScreenUtil.dip2px(6), 0, ScreenUtil.dip2px(6), 0);
            view.setOnClickListener(v -> button.onClick(context, v, sessionId));
            menu.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        toolbar.addView(menu, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /** Observes custom notifications through commandObserver: true on create, false on destroy. */
    protected void registerCustomMessageObserver(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, register);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null) messageFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        registerCustomMessageObserver(false);
        super.onDestroy();
    }
}
