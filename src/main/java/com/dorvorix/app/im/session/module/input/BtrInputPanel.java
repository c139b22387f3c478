/*
 * Adds per-conversation draft persistence and a send gate to the shared input panel. The draft
 * text is stored in Preferences under draftId, restored in onResume and saved in onPause, so the
 * owning screen must call both. Opening the action panel and sending text both pass through
 * isCanSendMessage, which consults the BtrMessageFragment hosting the panel.
 */
package com.dorvorix.app.im.session.module.input;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.dorvorix.app.im.BTR_IMService;
import com.dorvorix.app.im.preference.Preferences;
import com.dorvorix.app.im.session.fragment.BtrMessageFragment;

import java.util.List;

public class BtrInputPanel extends InputPanel {

    /**
     * Preferences key under which this conversation's unsent text is stored.
     */
    String draftId;

    public BtrInputPanel(Container container, View view, List<BaseAction> actions, String draftId) {
        this(container, view, actions, draftId, true);
    }

    public BtrInputPanel(Container container, View view, List<BaseAction> actions, String draftId, boolean hasAudio) {
        super(container, view, actions, hasAudio);
        this.draftId = draftId;
    }

    public void setTextAudioSwitchEnable(boolean isEnable) {
        if (textAudioSwitchLayout != null) {
            textAudioSwitchLayout.setVisibility(isEnable ? View.VISIBLE : View.GONE);
            if (messageEditText != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageEditText.getLayoutParams();
                // Hiding the switch gives the edit text a 6 dp left margin, converted to pixels;
                // showing it resets the margin to 0.
                layoutParams.leftMargin = isEnable ? 0 : ScreenUtil.dip2px(6);
                messageEditText.setLayoutParams(layoutParams);
            }
        }
    }

    public void onResume() {
        messageEditText.setText(Preferences.getString(draftId));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved after the base pause handling; whatever text remains is stored, including an empty
        // string.
        Preferences.saveString(draftId, messageEditText.getText().toString());
    }

    public void setEmojiButtonInInputEnable(boolean isEnable) {
        if (emojiButtonInInputBar != null) {
            emojiButtonInInputBar.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void showActionPanelLayout() {
        if (!isCanSendMessage()) return;
        super.showActionPanelLayout();
    }

    @Override
    protected void onTextMessageSendButtonPressed() {
        if (!isCanSendMessage()) return;
        super.onTextMessageSendButtonPressed();
    }

    /**
     * Only a BtrMessageFragment proxy can block sending. With queue caching on and the fragment
     * queueing, sending is allowed before the connection check is reached. Otherwise, a session
     * that is not connecting shows the connect dialog and blocks. Any other proxy, or none, always
     * allows.
     */
    public boolean isCanSendMessage() {
        if (container.proxy != null && container.proxy instanceof BtrMessageFragment) {
            BtrMessageFragment btrMessageFragment = (BtrMessageFragment) container.proxy;
            if ( BTR_IMService.queueCachedOpen && btrMessageFragment.isQueueing()) return true;
            if (!btrMessageFragment.isConnectingSession()) {
                btrMessageFragment.showConnectDialog();
                return false;
            }
        }
        return true;
    }

    @Override
    public void switchRobotMode(boolean isRobotSession) {
    }
}
