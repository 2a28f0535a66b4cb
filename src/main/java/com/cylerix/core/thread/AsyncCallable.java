/*
 * Runs doInBackground with the stored input on whatever thread invokes call(). The result is then
 * posted to the UI thread through a Bolts task, so onPostExecute runs there. Errors thrown by
 * onPostExecute are reported to ACRA and are not passed back to the caller. Nothing here invokes
 * onProgress.
 */
package com.cylerix.core.thread;

import bolts.Task;
import bolts.CancellationToken;
import bolts.Continuation;

import app.common.util.AppsFlyerConfig;

import java.util.concurrent.Callable;

import org.acra.ACRA;

public abstract class AsyncCallable<PARAM, Next, Result> implements Callable<Boolean> {
    /**
     * A cancellation token, not an executor; it is passed to Task.call, so once cancelled the
     * posted onPostExecute does not run.
     */
    public CancellationToken executor;
    public PARAM input;

    public abstract Result doInBackground(PARAM param);

    public static void execute(Callable<Void> publishCallable, CancellationToken executor2) {
        // The returned task's error is checked once the task completes and sent to ACRA; nothing
        // is rethrown to the caller.
        Task.call(publishCallable, Task.UI_THREAD_EXECUTOR, executor2).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                Exception err = task.getError();
                if (err != null) {
                    ACRA.getErrorReporter().handleException(err, AppsFlyerConfig.endApplication);
                }
                return null;
            }
        });
    }

    public void onPostExecute(Result result) {
    }

    public final void postResult(final Result result) {
        execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                AsyncCallable.this.onPostExecute(result);
                return null;
            }
        }, this.executor);
    }

    public void onProgress(Next result) {
    }

    @Override
    public Boolean call() {
        // postResult only schedules the UI work, so call() returns true before onPostExecute has
        // run; an exception from doInBackground leaves call() uncaught.
        postResult(doInBackground(this.input));
        return Boolean.valueOf(true);
    }
}
