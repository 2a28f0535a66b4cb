package app.ui.mvp;

import android.app.Activity;
import android.os.Bundle;

/**
 * A module that its host fragment or activity drives through the host's lifecycle. Presenters and
 * the contracts they implement extend it; BasePresenter implements every hook. The hooks have no
 * default bodies, because a Kotlin presenter that also implements a contract could then not call
 * super.onCreate() without naming the supertype.
 */
public interface BaseView {

    void addModule(BaseView module);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onViewStateRestored(Bundle savedInstanceState);

    void onDestroy();
}
