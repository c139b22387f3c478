/*
 * Bean with an account string and a queue-cached-open flag. Both fields are public and also
 * exposed through a getter and setter.
 */
package com.dorvorix.app.im.webservice.response;

public class SystemAccountData {

    public String account;
    public boolean queueCachedOpen;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public boolean isQueueCachedOpen() {
        return queueCachedOpen;
    }

    public void setQueueCachedOpen(boolean queueCachedOpen) {
        this.queueCachedOpen = queueCachedOpen;
    }
}
