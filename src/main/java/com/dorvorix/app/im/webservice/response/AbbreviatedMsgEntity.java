package com.dorvorix.app.im.webservice.response;

import java.io.Serializable;

/**
 * One summary line of a forward: who sent it and a short text ("[图片]", the text itself, ...).
 */
public class AbbreviatedMsgEntity implements Serializable {

    private String fromNick;
    private String summary;

    public AbbreviatedMsgEntity(String fromNick, String summary) {
        this.fromNick = fromNick;
        this.summary = summary;
    }
}
