/*
 * Converts BaseData<ORG_T> from an RxJava stream or a packet response into NEW_T and delivers it
 * to an ApiCallback through a SoftApiCallback wrapper. onNext and onError both go through
 * onResponse. onResponse logs the code, records nonzero codes in CacheErrorInfo, runs the subclass
 * transfer, then posts the result to the UI thread. setLog and callbackWhenRet return this for
 * chaining and must be called before a response arrives; callbackWhenRet limits delivery to one
 * return code. consumed detaches the wrapper, so no later result reaches the callback.
 */
package com.cylerix.core.api.core.api.callback;

import com.cylerix.core.api.core.api.CacheErrorInfo;
import com.cylerix.core.api.core.api.ObserverErrorUtil;
import com.cylerix.core.api.core.api.PacketResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.SoftApiCallback;

import com.cylerix.core.utils.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public abstract class TransferResponseCallback<ORG_T, NEW_T> implements PacketResponseCallback<BaseData<ORG_T>>, Observer<BaseData<ORG_T>> {
    public boolean mHasCondRet;
    public String mLog;
    public String mLogTag;
    public int mCondRet;
    public SoftApiCallback<NEW_T> mSoftApiCallback;
    public void onComplete() {
    }
    public void onSubscribe(Disposable disposable) {
    }
    public TransferResponseCallback(ApiCallback<NEW_T> callback) {
        // wrap returns null for a null callback and registers the wrapper with the callback's
        // recycler, so that recycler's releaseAll can cut the callback off.
        mSoftApiCallback = SoftApiCallback.wrap(callback);
    }
    public TransferResponseCallback(SoftApiCallback<NEW_T> softApiCallback) {
        mSoftApiCallback = softApiCallback;
    }
    public TransferResponseCallback<ORG_T, NEW_T> callbackWhenRet(int condRet) {
        mHasCondRet = true;
        mCondRet = condRet;
        return this;
    }
    public void consumed() {
        if (mSoftApiCallback != null) {
            mSoftApiCallback.detach();
        }
    }
    @Override
    public void onError(Throwable th) {
        // onError passes requestId 0 and null data, so transfer must handle a null baseData.
        onResponse(ObserverErrorUtil.getErrCode(th), th.getMessage(), 0, null);
    }
    public TransferResponseCallback<ORG_T, NEW_T> setLog(String logTag, String log) {
        mLogTag = logTag;
        mLog = log;
        return this;
    }
    @Override
    public void onNext(BaseData<ORG_T> baseData) {
        onResponse(baseData.getCode(), baseData.getMsg(), 0, baseData);
    }
    @Override
    public void onResponse(int errorCode, String errMsg, int requestId, BaseData<ORG_T> extendData) {
        if (mLog != null) {
            mLog += " ret: " + errorCode;
            if (mLogTag != null) {
                Logger.log(mLogTag, mLog);
            } else {
                Logger.info(mLog);
            }
        }
        if (errorCode != 0) {
            CacheErrorInfo.getInstance().addErrInfo(errorCode, errMsg);
        }
        NEW_T result;
        // transfer runs on the current thread even when there is no callback or the code will be
        // filtered out.
        result = transfer(errorCode, errMsg, requestId, extendData);
        if (mSoftApiCallback != null) {
            // With a required return code set, any other code drops the callback without delivering.
            if (!mHasCondRet || errorCode == mCondRet) {
                // ApiCallable detaches the wrapper when it runs, so if onResponse fires twice only
                // the first posted result reaches the callback.
                mSoftApiCallback.postResult(errorCode, result);
            } else {
                mSoftApiCallback.detach();
            }
        }
    }
    public abstract NEW_T transfer(int code, String msg, int requestId, BaseData<ORG_T> baseData);
}
