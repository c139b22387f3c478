/*
 * Tip attachment with a fixed disconnect notice and reconnect() true.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

@SuppressWarnings("serial")
public class TimeoutAttachment extends TipAttachment {
	
	private String content;
	private boolean reconnect = true;

	public TimeoutAttachment() {
		super(0);
	}

    /**
     * The payload is ignored, and any non-null object sets the same text; this runs only through
     * fromJson, which skips null.
     */
    @Override
    protected void parseData(JSONObject data) {
    	content = "您已一段时间未沟通，系统已断开！";
    }

    @Override
	protected JSONObject packData() {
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
}
