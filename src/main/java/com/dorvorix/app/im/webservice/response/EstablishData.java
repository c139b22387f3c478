package com.dorvorix.app.im.webservice.response;

/**
 * Outcome of establish: code 0 connected, 3 queued (rank), 4 already queued (tips offer to
 * requeue), 5 refused (msg shown in the banner), anything else a toast of msg.
 */
public class EstablishData {

    private int code;
    private String msg;
    private String tips;
    private int rank;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTips() {
        return tips;
    }
}
