package app.base;

import android.app.Activity;
import android.os.Bundle;

import app.ui.mvp.BasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Presenter base for Rx work: subscriptions passed to addDisposable are disposed in onDestroy.
 * When the host creates it, the no-argument hooks run in the order onCreate, registerListeners,
 * onAttach, start.
 */
public class BasePresenter2 extends BasePresenter {
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A null disposable is ignored; one added after onDestroy is disposed at once.
     */
    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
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
        disposables.dispose();
        super.onDestroy();
    }
}
