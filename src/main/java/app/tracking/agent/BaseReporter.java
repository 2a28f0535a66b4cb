package app.tracking.agent;

import android.content.Context;

import com.google.gson.JsonArray;

/**
 * One report for the tracking server: its body, whether it may go now, and what to do after.
 */
public abstract class BaseReporter {

    public abstract JsonArray getBody(Context context);

    public abstract boolean isReportImmediately(Context context);

    public abstract void success(Context context);

    public abstract void failed(Context context, String errorString);
}
