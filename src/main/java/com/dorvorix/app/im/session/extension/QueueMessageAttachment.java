/*
 * Queue message that keeps the received object, reads queueId from it, and returns that same
 * object for packing and, as text, for content.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 排队信息
 */
@SuppressWarnings("serial")
public class QueueMessageAttachment extends DefaultCustomAttachment {

    private int queueId;
    JSONObject data;

    @Override
    protected void parseData(JSONObject data) {
        // getIntValue gives 0 when queueId is absent.
        queueId = data.getIntValue("queueId");
        this.data = data;
    }

    @Override
    protected JSONObject packData(){
        return data;
    }

    @Override
    public String getContent() {
        return data.toString();
    }

    public int getQueueId() {
        return queueId;
    }

    /**
     * Updates only the field; the stored data object keeps its original queueId.
     */
    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }
}
