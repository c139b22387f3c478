/*
 * Base for custom attachments: fromJson passes non-null JSON to the subclass's parseData, and
 * toJson wraps the subclass's packData result with the numeric type via
 * CustomAttachParser.packData.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    protected abstract void parseData(JSONObject data);

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type,packData());
    }

    public int getType() {
        return type;
    }

    protected abstract JSONObject packData();
}
