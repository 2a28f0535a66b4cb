package com.cylerix.core.api.core.api.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The server's response envelope: a result code (0 is success), a message and the payload.
 */
public class BaseData<T> {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public T datasets;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getDatasets() {
        return datasets;
    }
}
