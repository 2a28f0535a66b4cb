package com.cylerix.core.api.core.api;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns a failed request into a result code: the HTTP status for an error answer, -65534 when the
 * server could not be reached, -65535 for anything else (such as a body that does not parse).
 */
public class ObserverErrorUtil {
    public static final int ERR_NETWORK = -65534;
    public static final int ERR_UNKNOWN = -65535;

    public static int getErrCode(Throwable error) {
        if (error instanceof HttpException) {
            return ((HttpException) error).code();
        }
        if (error instanceof IOException) {
            return ERR_NETWORK;
        }
        return ERR_UNKNOWN;
    }
}
