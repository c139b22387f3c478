package com.dorvorix.app.im.webservice.response;

/**
 * The user's queue entry for one group (model is null when not queued); rank 1 = first in line.
 */
public class QueueByGroupData {

    private int queueId;
    private int rank;
    private String tips;

    public int getQueueId() {
        return queueId;
    }

    public int getRank() {
        return rank;
    }

    public String getTips() {
        return tips;
    }
}
