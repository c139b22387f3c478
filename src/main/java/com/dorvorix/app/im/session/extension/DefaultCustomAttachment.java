/*
 * Attachment used for unknown types: it keeps the received object as JSON text and re-parses that
 * text when packing, so it round-trips without knowing the object's fields.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

public class DefaultCustomAttachment extends CustomAttachment {

    private String content;

    public DefaultCustomAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.toJSONString();
    }

    /**
     * A parse failure is swallowed and yields null.
     */
    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(content);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public String getContent() {
        return content;
    }
}
