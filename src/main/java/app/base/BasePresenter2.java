package app.base;

import android.app.Activity;
import android.os.Bundle;

import app.ui.mvp.BasePresenter;

import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.module.base.BaseBuss;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Presenter base for Rx work: subscriptions passed to addDisposable are disposed in onDestroy.
 * When the host creates it, the no-argument hooks run in the order onCreate, registerListeners,
 * onAttach, start. Module listeners added through it are recorded and unbound from their modules
 * in onDestroy, whatever the flag passed with them.
 */
public class BasePresenter2 extends BasePresenter {
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final ArrayList<ArrayList<Object>> listenerPairs = new ArrayList<>();

    /**
     * A null disposable is ignored; one added after onDestroy is disposed at once.
     */
    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    public <T extends BussJNIListener> void addListener(BaseBuss<T, ?> module, T listener) {
        addListener(module, listener, false);
    }

    public <T extends BussJNIListener> void addListener(BaseBuss<T, ?> module, T listener,
            boolean flag) {
        if (module == null || listener == null) {
            return;
        }
        ArrayList<Object> pair = new ArrayList<>(2);
        pair.add(module);
        pair.add(listener);
        listenerPairs.add(pair);
        module.addListener(listener);
    }

    public <T extends BussJNIListener> void registerListener(BaseBuss<T, ?> module, T listener,
            boolean flag) {
        addListener(module, listener, flag);
    }

    public <T extends BussJNIListener> void registerContactListener(BaseBuss<T, ?> module,
            T listener, boolean flag) {
        addListener(module, listener, flag);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        onCreate();
        registerListeners();
        onAttach();
        start();
    }

    public void onCreate() {
    }

    public void registerListeners() {
    }

    public void onAttach() {
    }

    public void start() {
    }

    @Override
    public void onDestroy() {
        for (ArrayList<Object> pair : listenerPairs) {
            ((BaseBuss<?, ?>) pair.get(0)).unbindListener((BussJNIListener) pair.get(1));
        }
        listenerPairs.clear();
        disposables.dispose();
        super.onDestroy();
    }
}
