/*
 * String values of the "type" key that CustomAttachParser switches on; ORDER, FORWARD,
 * CACHED_QUEUE and TRANSFER_TARGET also match the adapter's custom card types.
 */
package com.dorvorix.app.im.session.extension;

public interface CustomAttachmentType {
    String ORDER = "order";
    String FORWARD = "FORWARD";
    String CACHED_QUEUE = "CACHED_QUEUE";
    String CONNECT = "CONNECT";
    String DISCONNECT = "DISCONNECT";
    String SESSION_EVALUATION = "SESSION_EVALUATION";
    String TIMEOUT_DISCONNECT = "TIMEOUT_DISCONNECT";
    String TRANSFER_ORIGIN = "TRANSFER_ORIGIN";
    String TRANSFER_TARGET = "TRANSFER_TARGET";
}
