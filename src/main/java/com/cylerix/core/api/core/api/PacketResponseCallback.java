package com.cylerix.core.api.core.api;

/**
 * Receives one response: its result code, message, request id and data.
 */
public interface PacketResponseCallback<T> {
    void onResponse(int errorCode, String errMsg, int requestId, T extendData);
}
