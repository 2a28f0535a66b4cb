/*
 * Tracks which permissions one request still waits for and turns each result into a callback
 * posted to a looper, the main looper by default. addPermissions fills the pending set, and each
 * result removes one entry. Any denial posts onPermissionDenied at once, and the grant that
 * empties the set posts onPermissionsGranted. A true return means this callback is done, and
 * PermissionManager then drops it from its list.
 */
package app.permission2;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cylerix.framework.permission.Permissions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 动态权限申请回调类
 */
@SuppressWarnings("unused")
public abstract class PermissionCallback {
    public static final String TAG = "b";

    /**
     * Owned by this callback and guarded by its monitor, since every method that touches it is
     * synchronized.
     */
    public final Set<String> pendingPermissions = new HashSet<>(1);

    /**
     * Read each time a result is posted, so changing it before results arrive changes the thread
     * that runs the callbacks.
     */
    public Looper looper = Looper.getMainLooper();
    /**
     * PermissionManager matches on this to remove callbacks by owner and clears it when it drops
     * one.
     */
    public Object owner = null;

    /**
     * 申请结果回调。
     */
    public final synchronized boolean onPermissionResult(String permission, int sysGrantResult) {
        // Any value other than PERMISSION_GRANTED is treated as a denial.
        if (sysGrantResult == PackageManager.PERMISSION_GRANTED) {
            return this.dispatchPermissionResult(permission, Permissions.GRANTED);
        } else {
            return this.dispatchPermissionResult(permission, Permissions.DENIED);
        }
    }

    /**
     * 未找打权限回调
     *
     * @return 返回false，那么认定为该权限被拒绝, 否则将按照允许处理
     */
    public synchronized boolean onPermissionNotFound(String permission) {
        // By default an unknown permission counts as granted; override to return false to report
        // it as denied.
        Log.d(TAG, "Permission not found: " + permission);
        return true;
    }

    /**
     * 所有权限已授予
     */
    public abstract void onPermissionsGranted();

    /**
     * 权限被拒绝
     */
    public abstract void onPermissionDenied(String permission);

    /**
     * Manages the pending permissions.
     */
    public final synchronized boolean dispatchPermissionResult(final String permission, final Permissions result) {
        // Removed first so the emptiness checks below include this result; removing a permission
        // never added has no effect.
        pendingPermissions.remove(permission);

        // With {CAMERA, MIC} pending, a CAMERA grant returns false and keeps waiting; the later
        // MIC grant posts onPermissionsGranted and returns true.
        if (result == Permissions.GRANTED) {
            if (pendingPermissions.isEmpty()) {
                Handler h = new Handler(looper);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionsGranted();
                    }
                });
                return true;
            }
        } else if (result == Permissions.DENIED) {
            // A single denial ends the request even when other permissions are still pending.
            Handler h = new Handler(looper);
            h.post(new Runnable() {
                @Override
                public void run() {
                    onPermissionDenied(permission);
                }
            });

            return true;
        } else if (result == Permissions.NOT_FOUND) {
            if (!onPermissionNotFound(permission)) {
                Handler h = new Handler(looper);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionDenied(permission);
                    }
                });

                return true;
            }
            if (pendingPermissions.isEmpty()) {
                Handler h = new Handler(looper);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionsGranted();
                    }
                });

                return true;
            }
        }
        // False means more results are still expected.
        return false;
    }

    /**
     * 添加request
     */
    public final synchronized void addPermissions(final String[] permissions) {
        // Being a set, repeated permissions are kept only once.
        Collections.addAll(pendingPermissions, permissions);
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }
}
