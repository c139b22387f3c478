package com.dorvorix.app.im.webservice.base.resp;

/**
 * Envelope of every backend answer: {"status":200,"message":"...","model":...}. Status 200 is
 * success; the client itself makes -501 (network) and -502 (exception in a handler).
 */
public class BaseResponse {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return status == 200;
    }
}
