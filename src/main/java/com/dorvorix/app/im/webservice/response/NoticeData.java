package com.dorvorix.app.im.webservice.response;

/**
 * A fulfillment notice of the user.
 */
public class NoticeData {

    private long id;
    private String title;
    private String content;
    private String createTime;
    private boolean read;
}
