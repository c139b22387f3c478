/*
 * Parses a custom attachment's JSON into a CustomAttachment subclass and builds the
 * {"type","data"} envelope used when sending. parse reads the top-level "type" string, picks a
 * subclass (DefaultCustomAttachment for unknown types), and then calls fromJson on it.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            String type = object.getString(KEY_TYPE);
            // fails (and yields null) when "data" is present but not an object
            object.getJSONObject(KEY_DATA);
            // A missing "type" makes the switch throw on null, and the catch turns that into a
            // null result; for example, {"type":"CONNECT",...} gives a ConnectAttachment.
            switch (type) {
                case CustomAttachmentType.ORDER:
                    attachment = new OrderAttachment();
                    break;
                case CustomAttachmentType.FORWARD:
                    attachment = new ForwardAttachment();
                    break;
                case CustomAttachmentType.CACHED_QUEUE:
                    attachment = new QueueMessageAttachment();
                    break;
                case CustomAttachmentType.CONNECT:
                    attachment = new ConnectAttachment();
                    break;
                case CustomAttachmentType.DISCONNECT:
                    attachment = new DisconnectAttachment();
                    break;
                case CustomAttachmentType.TIMEOUT_DISCONNECT:
                    attachment = new TimeoutAttachment();
                    break;
                case CustomAttachmentType.SESSION_EVALUATION:
                    attachment = new EvaluationAttachment();
                    break;
                case CustomAttachmentType.TRANSFER_ORIGIN:
                    attachment = new TransferOriginAttachment();
                    break;
                case CustomAttachmentType.TRANSFER_TARGET:
                    attachment = new TransferTargetAttachment();
                    break;
                default:
                    attachment = new DefaultCustomAttachment();
                    break;
            }
            // The whole top-level object is passed, not its "data" part, so subclasses read keys
            // that sit beside "type". If this call throws, the attachment is still returned with
            // only the fields set before the failure.
            attachment.fromJson(object);
        }catch (Exception e){
        }
        return attachment;
    }

    /**
     * For example, type 0 with data {"a":1} gives {"type":0,"data":{"a":1}}, and null data gives
     * just {"type":0}.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }

    public static String packData(String type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
