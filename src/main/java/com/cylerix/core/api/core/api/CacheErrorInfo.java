package com.cylerix.core.api.core.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last message the server sent with each non-zero result code.
 */
public class CacheErrorInfo {
    private static final CacheErrorInfo INSTANCE = new CacheErrorInfo();

    private final Map<Integer, String> messages = new HashMap<>();

    public static CacheErrorInfo getInstance() {
        return INSTANCE;
    }

    public synchronized void addErrInfo(int code, String msg) {
        messages.put(code, msg);
    }

    public synchronized String getErrMessage(int code) {
        return messages.get(code);
    }
}
