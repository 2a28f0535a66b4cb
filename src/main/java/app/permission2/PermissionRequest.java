package app.permission2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One runtime-permission request made from an activity, matched to its result by request code.
 * Build it with PermissionManager.create, then call request; the host passes its results to
 * PermissionManager.onRequestPermissionsResult.
 */
public class PermissionRequest {
    public static final List<PermissionRequest> pending = new ArrayList<>();

    public final Activity activity;
    public String[] permissions = new String[0];
    public int[] requestCodes = new int[0];
    public boolean force;
    public PermissionListeners.ResultListener callback;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * With force set the system is asked even when every permission is already granted.
     */
    public PermissionRequest setForce(boolean force) {
        this.force = force;
        return this;
    }

    public PermissionRequest setPermissions(String[] permissions) {
        this.permissions = permissions != null ? permissions : new String[0];
        return this;
    }

    /**
     * The first code is used for the request and reported to the listener; 0 when none is set.
     */
    public PermissionRequest setRequestCodes(int[] requestCodes) {
        this.requestCodes = requestCodes != null ? requestCodes : new int[0];
        return this;
    }

    public PermissionRequest setCallback(PermissionListeners.ResultListener callback) {
        this.callback = callback;
        return this;
    }

    private int getRequestCode() {
        return requestCodes.length > 0 ? requestCodes[0] : 0;
    }

    /**
     * Reports onGranted at once when nothing needs asking; otherwise asks the system and waits
     * for the result.
     */
    public void request() {
        if (activity == null) {
            return;
        }
        if (!force && allGranted()) {
            if (callback != null) {
                callback.onGranted(getRequestCode());
            }
            return;
        }
        synchronized (pending) {
            pending.add(this);
        }
        ActivityCompat.requestPermissions(activity, permissions, getRequestCode());
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands a result to the pending requests of that host (an activity, or the activity of a
     * fragment) and code: no results means the request was cancelled, any refusal means denied.
     */
    static void dispatchResult(Object host, int requestCode, int[] grantResults) {
        Activity activity = host instanceof Fragment ? ((Fragment) host).getActivity()
                : host instanceof Activity ? (Activity) host : null;
        List<PermissionRequest> matched = new ArrayList<>();
        synchronized (pending) {
            Iterator<PermissionRequest> it = pending.iterator();
            while (it.hasNext()) {
                PermissionRequest request = it.next();
                if ((request.activity == activity || (activity != null && request.activity.isDestroyed()
                        && request.activity.getClass() == activity.getClass()))
                        && request.getRequestCode() == requestCode) {
                    matched.add(request);
                    it.remove();
                }
            }
        }
        for (PermissionRequest request : matched) {
            if (request.callback == null) {
                continue;
            }
            if (grantResults == null || grantResults.length == 0) {
                request.callback.onCanceled(requestCode);
            } else if (granted(grantResults)) {
                request.callback.onGranted(requestCode);
            } else {
                request.callback.onDenied(requestCode);
            }
        }
    }

    private static boolean granted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
