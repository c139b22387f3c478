package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * Tip shown when a session connects. reconnect() is always true.
 */
@SuppressWarnings("serial")
public class ConnectAttachment extends TipAttachment {
	
	private String content;
	private boolean reconnect = true;
	Status toStatus;
	Info fromInfo;
	Info toInfo;

	public ConnectAttachment() {
		super(0);
	}

	/**
	 * toStatus, fromInfo and toInfo stay null when their keys are missing from the payload. The
	 * whole received object is kept as JSON text for packData.
	 */
	@Override
	protected void parseData(JSONObject jsonObject) {
		content = jsonObject.toJSONString();
		toStatus = jsonObject.getObject("toStatus", Status.class);
		fromInfo = jsonObject.getObject("fromInfo",Info.class);
		toInfo = jsonObject.getObject("toInfo",Info.class);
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

	public Status getToStatus() {
		return toStatus;
	}

	public Info getFromInfo() {
		return fromInfo;
	}

	public Info getToInfo() {
		return toInfo;
	}
}
