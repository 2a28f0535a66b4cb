/*
 * Base for modules tied to a service and an Android context. onCreate must run before getService,
 * getAppContext or reset are used, because reset calls into the stored service.
 */
package com.cylerix.core.module.base;

import android.content.Context;

import bolts.Task;

import java.util.concurrent.Callable;

public abstract class BaseModule<MS extends BaseModuleService> {

	public Context mContext;
	public MS mService;

	public static final <TResult> Task<TResult> callInBackground(Callable<TResult> callback) {
		return Task.callInBackground(callback);
	}

	public final Context getAppContext() {
		return mContext;
	}

	public MS getService() {
		return mService;
	}

	public void onCreate(MS service, Context context) {
		this.mService = service;
		this.mContext = context;
	}

	public void onDestroy() {
	}

	public void reset() {
		mService.resetModule(getClass());
	}

}
