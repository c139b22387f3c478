/*
 * Attachment that reads nothing and packs nothing, so toJson yields just {"type":0}.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 排队信息
 */
public class QueueAttachment extends CustomAttachment {

    public QueueAttachment() {
        super(0);
    }

    @Override
    protected JSONObject packData(){
        return null;
    }

    @Override
    protected void parseData(JSONObject data) {

    }
}
