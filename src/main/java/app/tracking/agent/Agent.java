/*
 * A single shared instance posts analytics JSON to the configured URL with OkHttp. init must run
 * first, because until it sets the context, named events only pile up in pending and reporters are
 * ignored. Named events are added under a lock on pending. When their count reaches reportLimit, a
 * copy is taken, pending is emptied and the copy is posted outside the lock. post adds the stored
 * configuration as headers and enqueues the call, so results arrive on OkHttp's callback thread.
 */
package app.tracking.agent;

import android.content.Context;

import com.cylerix.core.utils.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's analytics agent: named events are gathered and posted to the tracking server in
 * batches of the report limit; a reporter event is posted on its own when it says it may go.
 * Nothing is sent before init.
 */
public class Agent {

    public static Agent instance = new Agent();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private final JsonArray pending = new JsonArray();
    private Context context;
    private String url;
    private String language;
    private String languageId;
    private String port;
    private String appKey;
    private String userId = "";
    /**
     * With 10, the tenth queued event sends a batch of ten; a limit of 1 or less sends each event
     * on its own.
     */
    private int reportLimit = 10;

    public static Agent getInstance() {
        return instance;
    }

    public static Agent get() {
        return instance;
    }

    public void init(Context context, String url, String language, String channel, String port, String appKey, String languageId) {
        // Only the application context is kept, so the singleton holds no screen; reporters
        // receive this same context.
        this.context = context.getApplicationContext();
        this.url = url;
        this.language = language;
        this.port = port;
        this.appKey = appKey;
        this.languageId = languageId;
    }

    public void initFromDevice(Context context, String url, String language, String channel, String languageId) {
        init(context, url, language, channel, "", "", languageId);
    }

    public void bindUserId(String userId) {
        this.userId = userId;
    }

    public void setReportLimit(int reportLimit) {
        this.reportLimit = reportLimit;
    }

    public void onEvent(String eventId) {
        JsonArray batch;
        synchronized (pending) {
            JsonObject event = new JsonObject();
            event.addProperty("event", eventId);
            event.addProperty("timestamp", System.currentTimeMillis());
            pending.add(event);
            // Before init nothing is sent and events keep piling up: with 14 waiting, the first
            // event after init makes 15 and all 15 go in one batch.
            if (context == null || pending.size() < reportLimit) {
                return;
            }
            // A copy is posted so the request body is built outside the lock while new events go
            // on filling pending.
            batch = pending.deepCopy();
            while (pending.size() > 0) {
                pending.remove(0);
            }
        }
        post(batch, null);
    }

    public void onEvent(BaseReporter reporter) {
        if (context == null || !reporter.isReportImmediately(context)) {
            return;
        }
        post(reporter.getBody(context), reporter);
    }

    private void post(JsonArray body, BaseReporter reporter) {
        // Null language values become empty strings, since OkHttp's header builder rejects null
        // values.
        Request request = new Request.Builder().url(url)
                .header("app-key", appKey).header("port", port).header("user-id", userId)
                .header("lang", language == null ? "" : language).header("lang-id", languageId == null ? "" : languageId)
                .post(RequestBody.create(JSON, body.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("Agent", "report failed: " + e.getMessage());
                if (reporter != null) {
                    reporter.failed(context, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The result is read before closing, which releases the connection; batch posts
                // get no callback beyond the failure log.
                boolean ok = response.isSuccessful();
                response.close();
                if (reporter == null) {
                    return;
                }
                if (ok) {
                    reporter.success(context);
                } else {
                    reporter.failed(context, "HTTP " + response.code());
                }
            }
        });
    }
}
