/*
 * Reads a session-transfer tip from JSON and keeps the origin, target and sender info, the
 * target's status, and the session and group ids. From these it derives three display values: a
 * transfer notice, a status sentence, and whether earlier history should be shown. parseData fills
 * all of this state, so the getters return meaningful values only after it has run. packData turns
 * the notice back into JSON.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

public class TransferTargetAttachment extends TipAttachment {

    TipAttachment.Info originInfo, targetInfo, fromInfo;
    TipAttachment.Status targetStatus;
    private String content;
    /**
     * Never assigned in this class, so reconnect() always returns false.
     */
    private boolean reconnect = false;
    private String statusText;
    int originSessionId = 0;
    int targetGroupId = 0;
    int originGroupId = 0;
    private boolean showMessageHistory = true;

    public TransferTargetAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        targetInfo = data.getObject("targetInfo", TipAttachment.Info.class);
        originInfo = data.getObject("originInfo", TipAttachment.Info.class);
        fromInfo = data.getObject("fromInfo", TipAttachment.Info.class);
        targetStatus = data.getObject("targetStatus", TipAttachment.Status.class);
        originSessionId = data.getIntValue("originSessionId");
        targetGroupId = data.getIntValue("targetGroupId");
        originGroupId = data.getIntValue("originGroupId");
        // targetInfo must be present in data, because the notice is built from its nickName before
        // any null check.
        content = "会话已转接给 " + targetInfo.nickName;
        // The branches are tried in order, so a non-null targetStatus always yields exactly one
        // sentence. For example, offline and busy gives the offline text, and online with LEAVE
        // and busy gives the leave text. A null targetStatus leaves statusText null.
        if (targetStatus != null) {
            if (targetStatus.onlineStatus && !"LEAVE".equals(targetStatus.workingStatus) && !targetStatus.isBusy) {
                statusText = targetInfo.nickName + "正在为您服务";
            } else if (!targetStatus.onlineStatus) {
                statusText = targetInfo.nickName + "不在线，您的消息将在对方上线后进行回复，为您带来不便敬请谅解！";
            } else if ("LEAVE".equals(targetStatus.workingStatus)) {
                statusText = targetInfo.nickName + "暂时离开，您的消息将在对方上线后进行回复，为您带来不便敬请谅解！";
            } else if (targetStatus.isBusy) {
                statusText = targetInfo.nickName + " 忙碌中，您的消息可能回复不及时，敬请谅解！";
            }
        }
        // Same organization type: hide history unless the transfer moved to a different group
        if (originInfo != null && targetInfo != null && originInfo.organizationType == targetInfo.organizationType) {
            showMessageHistory = false;
            // getIntValue reads missing group ids as 0, so history stays hidden unless both ids
            // are positive and differ. For example, origin 3 and target 5 shows it, but origin 3
            // and target 0 does not.
            if (targetGroupId > 0 && originGroupId > 0 && targetGroupId != originGroupId) {
                showMessageHistory = true;
            }
        }
    }

    @Override
    protected JSONObject packData() {
        // Parses content as JSON; any exception is swallowed and null is returned.
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(content);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    @Override
    public String getContent() {
        return content;
    }

    public Info getTargetInfo() {
        return targetInfo;
    }

    public Info getOriginInfo() {
        return originInfo;
    }

    public Info getFromInfo() {
        return fromInfo;
    }

    @Override
    public boolean reconnect() {
        return reconnect;
    }

    public String getStatusText() {
        return statusText;
    }

    public Status getTargetStatus() {
        return targetStatus;
    }

    public int getOriginSessionId() {
        return originSessionId;
    }

    public boolean isShowMessageHistory() {
        return showMessageHistory;
    }
}
