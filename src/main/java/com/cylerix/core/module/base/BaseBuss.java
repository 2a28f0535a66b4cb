/*
 * Keeps a list of listeners for a module and hands work to them on the UI thread through Bolts
 * tasks. Listeners register with addListener and leave with unbindListener. Each dispatch path
 * first copies the list under its lock, so listeners added or removed during delivery do not
 * change the current round. onDestroy clears the list after the base teardown.
 */
package com.cylerix.core.module.base;

import bolts.Task;

import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.task.ListenerCallable;
import com.cylerix.core.task.ListenerContinuation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

public abstract class BaseBuss<T extends BussJNIListener, CS extends BaseModuleService> extends
		BaseModule<CS> {

	public final static int RET_CODE_OK = 0;
	public final static int RET_CODE_NONE = -1;

	/**
	 * Guarded by synchronizing on the list itself, and every access in this class takes that lock.
	 */
	public final ArrayList<T> mCallbacks = new ArrayList<>(5);

	/**
	 * 添加listener
	 */
	public void addListener(T listener) {
		if (listener != null) {
			synchronized (mCallbacks) {
				// A listener that is already registered is not added again, so it is notified once
				// per dispatch.
				if (mCallbacks.lastIndexOf(listener) == -1) {
					mCallbacks.add(listener);
				}
			}
		}
	}

	public <TResult> void callInBackground(final Callable<TResult> callable,
			ListenerContinuation<TResult, T> listenerContinuation) {
		Task<TResult> task = callInBackground(callable);
		if (listenerContinuation != null) {
			Collection<T> set = getListenersSnapshot();
			// With no listeners the continuation is never attached, so the background result
			// reaches no one.
			if (set != null && set.size() > 0) {
				listenerContinuation.setListeners(set);
				task.continueWith(listenerContinuation, Task.UI_THREAD_EXECUTOR);
			}
		}
	}

	/**
	 * 回调listener
	 */
	public void callbackListener(ListenerCallable<T> callable) {
		if (callable != null) {
			Collection<T> set = getListenersSnapshot();
			if (set != null && set.size() > 0) {
				callable.setListeners(set);
				// Skipped when no one is listening, so the callable then never runs.
				Task.call(callable, Task.UI_THREAD_EXECUTOR);
			}
		}
	}

	/**
	 * 获取mCallbacks副本
	 */
	public Collection<T> getListenersSnapshot() {
		synchronized (mCallbacks) {
			return new ArrayList<>(mCallbacks);
		}
	}

	/**
	 * mCallbacks是否不为空
	 */
	public boolean hasListeners() {
		synchronized (mCallbacks) {
			return !mCallbacks.isEmpty();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (mCallbacks) {
			mCallbacks.clear();
		}
	}

	/**
	 * 解除绑定
	 */
	public void unbindListener(BussJNIListener listener) {
		if (listener != null) {
			synchronized (mCallbacks) {
				mCallbacks.remove(listener);
			}
		}
	}
}
