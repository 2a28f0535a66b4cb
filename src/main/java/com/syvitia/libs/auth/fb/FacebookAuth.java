/*
 * Releases Facebook login objects held in its public fields when an observed lifecycle reaches
 * ON_DESTROY.
 */
package com.syvitia.libs.auth.fb;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.facebook.CallbackManager;
import com.facebook.ProfileTracker;
import com.facebook.login.widget.LoginButton;

public class FacebookAuth implements LifecycleObserver {

    public LoginButton loginButton;
    public CallbackManager callbackManager;
    public ProfileTracker profileTracker;

    /**
     * Runs only if this object was added as a lifecycle observer. It stops the profile tracker and
     * unregisters the callback manager from the login button, skipping null fields and then
     * clearing both references.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (profileTracker != null) {
            profileTracker.stopTracking();
            profileTracker = null;
        }
        if (loginButton != null) {
            loginButton.unregisterCallback(callbackManager);
            loginButton = null;
        }
    }
}
