/*
 * Tip attachment that reports reconnect() as true. parseData reads nothing from the payload, and
 * content is not assigned anywhere in the class.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

@SuppressWarnings("serial")
public class DisconnectAttachment extends TipAttachment {
	
	private String content;
	private boolean reconnect = true;

	public DisconnectAttachment() {
		super(0);
	}

    @Override
    protected void parseData(JSONObject data) {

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
