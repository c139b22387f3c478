// Replacement for the NetEase IM UI kit (not served by a registry): the text bar, send button and action panel.
package com.netease.nim.uikit.business.session.module.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.util.List;

public class InputPanel {
    protected final Container container;
    protected final View view;
    protected final List<BaseAction> actions;
    /** The whole bottom part (text bar and action panel); hidden in selection mode. */
    public View messageActivityBottomLayout;
    protected View textAudioSwitchLayout;
    protected EditText messageEditText;
    protected View emojiButtonInInputBar;
    protected View moreFuntionButtonInInputBar;
    protected View sendMessageButtonInInputBar;
    protected ViewGroup actionPanelBottomLayout;

    public InputPanel(Container container, View view, List<BaseAction> actions, boolean hasAudio) {
        this.container = container;
        this.view = view;
        this.actions = actions;
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setIndex(i);
            actions.get(i).setContainer(container);
        }
        messageActivityBottomLayout = view.findViewById(R.id.nim_message_bottom_layout);
        textAudioSwitchLayout = view.findViewById(R.id.nim_text_audio_switch);
        messageEditText = view.findViewById(R.id.nim_message_edit);
        // The emoji button is looked up but never given a listener, so tapping it does nothing,
        // whereas the kit's button opens an emoji picker.
        emojiButtonInInputBar = view.findViewById(R.id.nim_emoji_button);
        moreFuntionButtonInInputBar = view.findViewById(R.id.nim_more_button);
        sendMessageButtonInInputBar = view.findViewById(R.id.nim_send_button);
        actionPanelBottomLayout = view.findViewById(R.id.nim_actions_layout);
        // The text/audio switch is only shown or hidden, with no audio recording wired to it,
        // unlike the kit's panel, which records voice messages.
        textAudioSwitchLayout.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        sendMessageButtonInInputBar.setOnClickListener(v -> onTextMessageSendButtonPressed());
        moreFuntionButtonInInputBar.setOnClickListener(v -> {
            if (actionPanelBottomLayout.getVisibility() == View.VISIBLE) actionPanelBottomLayout.setVisibility(View.GONE);
            else showActionPanelLayout();
        });
        messageEditText.setOnClickListener(v -> actionPanelBottomLayout.setVisibility(View.GONE));
    }

    /** Sends the text as a text message to container.account through container.proxy, then clears it. */
    protected void onTextMessageSendButtonPressed() {
        String text = messageEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) return;
        if (container.proxy.sendMessage(MessageBuilder.createTextMessage(container.account, container.sessionType, text))) {
            messageEditText.setText("");
        }
    }

    /** Shows the action panel: one entry (icon over title) per action. */
    protected void showActionPanelLayout() {
        if (actionPanelBottomLayout.getChildCount() == 0) {
            Context context = view.getContext();
            for (BaseAction action : actions) {
                TextView item = new TextView(context);
                item.setText(action.getTitleId());
                item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
                item.setGravity(Gravity.CENTER);
                item.setPadding(0, ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8));
                item.setOnClickListener(v -> action.onClick());
                actionPanelBottomLayout.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        hideKeyboard();
        actionPanelBottomLayout.setVisibility(View.VISIBLE);
    }

    /** Hands a result to the action whose request code it carries, with the action's own code (successful results only). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (resultCode != Activity.RESULT_OK || index < 0 || index >= actions.size()) return;
        actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
    }

    /** Closes the action panel and the keyboard; true when the panel was open. */
    public boolean collapse() {
        boolean open = actionPanelBottomLayout.getVisibility() == View.VISIBLE;
        actionPanelBottomLayout.setVisibility(View.GONE);
        hideKeyboard();
        return open;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }

    public void onPause() {
        collapse();
    }

    public void switchRobotMode(boolean isRobotSession) {
    }
}
