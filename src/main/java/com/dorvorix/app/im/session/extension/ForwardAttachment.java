/*
 * Keeps the forwarded-record payload and exposes its forwardMsgId and its abbreviatedMsg summary.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 转发（聊天记录）信息
 */
@SuppressWarnings("serial")
public class ForwardAttachment extends CustomAttachment {

	JSONObject data;
	String forwardMsgId; // 转发聊天ID
	String abbreviatedMsg; // 简况信息

    public ForwardAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
    	this.data = data;

		abbreviatedMsg = data.getString("abbreviatedMsg");
		forwardMsgId = data.getString("forwardMsgId");

    }

    /**
     * Returns the stored object exactly as received, without the {"type","data"} envelope that the
     * base toJson adds.
     */
    @Override
    public String toJson(boolean send) {
		return data.toString();
    }

    @Override
	protected JSONObject packData() {
		return data;
	}

	public String getForwardContent( ){
		return abbreviatedMsg;
	}

	public String getForwardMsgId() {
		return forwardMsgId;
	}
}
