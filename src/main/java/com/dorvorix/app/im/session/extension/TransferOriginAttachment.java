/*
 * Tip attachment for a session handed to someone else: it reads the origin and target Info plus
 * targetGroupId, and builds its notice from the target's nickname.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

@SuppressWarnings("serial")
public class TransferOriginAttachment extends TipAttachment {

	private String content;
	private boolean reconnect = false;
	Info originInfo;
	Info targetInfo;
	int  targetGroupId;

    public TransferOriginAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
		targetInfo = data.getObject("targetInfo",Info.class);
		originInfo = data.getObject("originInfo",Info.class);
		targetGroupId = data.getIntValue("targetGroupId");
		// Parsing switches reconnect from its false default to true.
		reconnect = true;
		// For example, nickName "Agent A" gives "会话已转接给 Agent A 并断开连接"; targetGroupId is 0 when
		// absent.
		content = "会话已转接给 " +  targetInfo.nickName + " 并断开连接";
    }

    @Override
    protected JSONObject packData(){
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

    @Override
    public boolean reconnect() {
        return reconnect;
    }

	public int getTargetGroupId() {
		return targetGroupId;
	}
}
