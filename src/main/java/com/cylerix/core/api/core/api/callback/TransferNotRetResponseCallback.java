/*
 * Adapts an RxJava stream of BaseData into PacketResponseCallback reports and posts each report to
 * the UI thread through Bolts tasks. onNext runs the subclass transfer first. It then queues a
 * ResponseTask that records nonzero codes in CacheErrorInfo and calls onResponse with the source
 * code and message plus the transferred data. onError queues an ErrorTask that reports the mapped
 * error code and message with null data. onResponse here only appends the code to mLog and logs
 * it, so subclasses override it to act on the result.
 */
package com.cylerix.core.api.core.api.callback;

import bolts.Task;

import com.cylerix.core.api.core.api.CacheErrorInfo;
import com.cylerix.core.api.core.api.ObserverErrorUtil;
import com.cylerix.core.api.core.api.PacketResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import java.util.concurrent.Callable;

public abstract class TransferNotRetResponseCallback<ORG_T> implements PacketResponseCallback<BaseData<ORG_T>>, Observer<BaseData<ORG_T>> {
    /**
     * Created by onError so the error report runs on the UI thread; it always passes requestId 0
     * and null data, so onResponse must accept a null extendData.
     */
    class ErrorTask implements Callable<Object> {
        final Throwable error;
        ErrorTask(Throwable th) {
            error = th;
        }
        @Override
        public Object call() throws Exception {
            TransferNotRetResponseCallback.this.onResponse(ObserverErrorUtil.getErrCode(error), error.getMessage(), 0, null);
            return null;
        }
    }
    public boolean mHasCondRet;
    public String mLog;
    public String mLogTag;
    public int mCondRet;
    public void onComplete() {
    }
    public void onSubscribe(Disposable disposable) {
    }
    @Override
    public void onError(Throwable th) {
        Task.call(new ErrorTask(th), Task.UI_THREAD_EXECUTOR);
    }
    // Reports the source data's code and message together with the transferred data.
    class ResponseTask implements Callable<Object> {
        /**
         * Code and message are read from this original data, so transfer cannot change what code
         * is reported or recorded.
         */
        final BaseData sourceData;
        final BaseData transferredData;
        ResponseTask(BaseData baseData, BaseData baseData2) {
            sourceData = baseData;
            transferredData = baseData2;
        }

        @Override
        public Object call() throws Exception {
            // Recording happens before onResponse, so the error cache already holds the code when
            // the report runs.
            if (sourceData.getCode() != 0) {
                CacheErrorInfo.getInstance().addErrInfo(sourceData.getCode(), sourceData.getMsg());
            }
            TransferNotRetResponseCallback.this.onResponse(sourceData.getCode(), sourceData.getMsg(), 0, transferredData);
            return null;
        }
    }
    @Override
    public void onNext(BaseData<ORG_T> baseData) {
        // transfer runs on the calling thread before the task is handed to Task.call. Only the
        // recording and the onResponse report run inside the task.
        BaseData baseDataTrans = transfer(baseData.getCode(), baseData.getMsg(), 0, baseData);
        Task.call(new ResponseTask(baseData, baseDataTrans), Task.UI_THREAD_EXECUTOR);
    }
    @Override
    public void onResponse(int errorCode, String errMsg, int requestId, BaseData<ORG_T> extendData) {
        // Each call appends another " ret: <code>" to mLog, so an instance that gets two responses
        // logs "req ret: 0 ret: 5" on the second.
        if (mLog != null) {
            mLog += " ret: " + errorCode;
            if (mLogTag != null) {
                com.cylerix.core.utils.Logger.log(mLogTag, mLog);
            } else {
                com.cylerix.core.utils.Logger.info(mLog);
            }
        }
    }
    /**
     * Subclass hook whose returned BaseData becomes the extendData passed to onResponse.
     */
    public abstract BaseData<ORG_T> transfer(int code, String msg, int requestId, BaseData<ORG_T> baseData);
}
