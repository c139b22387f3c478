/*
 * Tip attachment that turns an evaluation payload into a fixed display sentence; reconnect()
 * reports false.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 评价信息
 */
@SuppressWarnings("serial")
public class EvaluationAttachment extends TipAttachment {

	private String content;
	private boolean reconnect = false;

    public final static String EVALUATION = "evaluation";
    public final static String EVALUATIONDESC = "evaluationDesc";

	public EvaluationAttachment() {
		super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        int evaluation = data.getInteger(EVALUATION);
        // A value of 1 gives the "ignored" text; any other value gives the thanks text with
        // evaluationDesc appended, so {"evaluation":2,"evaluationDesc":"good"} ends in "…是：good".
        if (evaluation != 1) {
            content = "感谢您的评价，您本次评价结果是："+data.getString( EVALUATIONDESC );
        } else {
            content = "您已忽略本次评价";
        }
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
