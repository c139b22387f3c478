package com.dorvorix.app.im.webservice.response;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * One message of a forwarded chat record. msgType: TEXT, PICTURE, AUDIO, VIDEO, LOCATION, FILE,
 * CUSTOM or UNDEF; attach is the attachment's JSON text; attachment is built on the client from
 * attach, so it is transient (the JSON converter skips it).
 */
public class ForwardChatRecordEntity {

    private String msgIdClient;
    private String msgType;
    private String fromNick;
    private long msgTimestamp;
    private String body;
    private String attach;
    private transient MsgAttachment attachment;

    public String getMsgIdClient() {
        return msgIdClient;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getFromNick() {
        return fromNick;
    }

    public long getMsgTimestamp() {
        return msgTimestamp;
    }

    public String getBody() {
        return body;
    }

    public String getAttach() {
        return attach;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }
}
