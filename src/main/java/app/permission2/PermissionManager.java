package app.permission2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cylerix.framework.permission.Permissions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 动态权限管理器。
 */
public class PermissionManager {
    public static final String TAG = "a";

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    public static volatile PermissionManager instance;

    /// The request status
    public final Set<String> pendingPermissions = new HashSet<>(1);
    public final ArrayMap<String, String> knownPermissions = new ArrayMap<>();

    // 动态申请回调
    public final List<PermissionCallback> callbacks = new ArrayList<>(1);


    public PermissionManager() {
        loadKnownPermissions();
    }

    /**
     * Get the permission manager single instance.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public final synchronized void addRequest(final String[] permissions, PermissionCallback callback) {
        if (callback == null) {
            return;
        }

        // The callback records every requested permission as pending, so it can tell when all of
        // them have been answered.
        callback.addPermissions(permissions);
        callbacks.add(callback);
    }

    /**
     * Generate list of known permissions.
     */
    public final synchronized void loadKnownPermissions() {
        // Every public constant of Manifest.permission becomes a key. The map is only used to tell
        // known permissions from unknown ones. The argument to field.get is ignored for static
        // fields.
        final Field[] PERMISSION_STRINGS = Manifest.permission.class.getFields();
        for (Field field : PERMISSION_STRINGS) {
            String value = null;
            try {
                value = (String) field.get("");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Could not access field", e);
            }
            knownPermissions.put(value, value);
        }
    }

    /**
     * Removes one callback from list.
     */
    public synchronized void removeCallback(final PermissionCallback callback) {
        final Iterator<PermissionCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            final PermissionCallback next = iterator.next();

            // Null entries are dropped too, and removed callbacks lose their owner.
            if (next == callback || next == null) {
                if (next != null) {
                    next.setOwner(null);
                }

                iterator.remove();
            }
        }
    }

    /**
     * Filters the permissions request list and report any results if necessary.
     */
    public final List<String> filterNeedRequest(final Activity activity, String[] permissions, final PermissionCallback callback) {
        final List<String> needRequests = new ArrayList<>(permissions.length);

        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < permissions.length; ++i) {
            final String p = permissions[i];

            // Skip unknown permissions and report them as "not found"
            if (!knownPermissions.containsKey(p)) {
                if (callback != null) {
                    callback.dispatchPermissionResult(p, Permissions.NOT_FOUND);
                }
                continue;
            }

            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                // not granted yet, we request it if it was not pending earlier
                if (!pendingPermissions.contains(p)) {
                    needRequests.add(p);
                }
            } else {
                // this permission is already granted
                if (callback != null) {
                    callback.dispatchPermissionResult(p, Permissions.GRANTED);
                }
            }
        }

        return needRequests;
    }

    /**
     * Requests the given permissions from a context.
     */
    public synchronized void requestPermissions(final Activity activity, String[] permissions, PermissionCallback callback) {
        // A null activity does nothing. A null callback is not allowed here because setOwner is
        // called on it.
        if (activity == null) {
            return;
        }

        // 请求结果回调
        callback.setOwner(activity);

        // Add it to request list
        addRequest(permissions, callback);

        // Under M? So just return the grant status
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            reportPermissionResults(activity, permissions, callback);
            return;
        }

        // Only the permissions which are not requested yet
        final List<String> needRequests = filterNeedRequest(activity, permissions, callback);
        // An empty list means every permission was answered by filtering or is already pending.
        if (needRequests.isEmpty()) {
            // Callback is not needed anymore unless it still waits for pending results
            if (!hasPending(permissions)) {
                removeCallback(callback);
            }
            return;
        }

        // Request all of them from system
        String[] newRequests = needRequests.toArray(new String[needRequests.size()]);
        // 记录那些已经已经提交请求的权限
        pendingPermissions.addAll(needRequests);
        // The request code is fixed. Results are matched by permission name, not by code.
        ActivityCompat.requestPermissions(activity, newRequests, 1);
    }

    /**
     * Removes callbacks by owner.
     */
    public synchronized void removeCallbacksByOwner(Object owner) {
        // Owners are compared by identity.
        if (owner == null || callbacks.size() == 0) {
            return;
        }

        final Iterator<PermissionCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            final PermissionCallback next = iterator.next();
            if (next == null || next.getOwner() == owner) {
                if (next != null) {
                    next.setOwner(null);
                }

                iterator.remove();
            }
        }
    }

    public final void reportPermissionResults(Activity activity, String[] permissions, PermissionCallback callback) {
        for (String p : permissions) {
            if (callback == null) {
                continue;
            }

            if (!knownPermissions.containsKey(p)) {
                callback.dispatchPermissionResult(p, Permissions.NOT_FOUND);
            } else if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                callback.dispatchPermissionResult(p, Permissions.DENIED);
            } else {
                callback.dispatchPermissionResult(p, Permissions.GRANTED);
            }
        }
    }


    /**
     * Checks whether a permission is already granted or not
     */
    public boolean isPermissionGranted(Context context, String permission) {
        if (context == null) {
            return false;
        }
        // 未知的权限按已授予处理
        @SuppressWarnings("SimplifiableIfStatement")
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED || !knownPermissions.containsKey(permission);
        return granted;
    }

    /**
     * Checks whether all permissions are already granted or not
     */
    public boolean arePermissionsGranted(Context context, String[] permissions) {
        // A null context counts as not granted. Below M, or for an empty array, the result is
        // always true.
        if (context == null) {
            return false;
        }
        boolean granted = true;
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            for (final String perm : permissions) {
                granted &= isPermissionGranted(context, perm);
            }
        }
        return granted;
    }

    /**
     * Requests the given permissions from a fragment.
     */
    public synchronized void requestPermissionsFromFragment(final Fragment fragment, String[] permissions, PermissionCallback callback) {
        // 检查参数（若Fragment已不在Activity中，返回）
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // 存入回调信息
        callback.setOwner(activity);
        addRequest(permissions, callback);
        // SDK小于23版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 直接报告当前授权状态
            reportPermissionResults(activity, permissions, callback);
            return;
        }
        // 获取未授予过的权限
        List<String> needRequests = filterNeedRequest(activity, permissions, callback);
        if (needRequests.isEmpty()) {
            // 彻底移除回调信息
            if (!hasPending(permissions)) {
                removeCallback(callback);
            }
            return;
        }

        // 执行系统权限的申请
        String[] newRequests = needRequests.toArray(new String[needRequests.size()]);
        // 添加到未处理请求中
        pendingPermissions.addAll(needRequests);
        // 注意，这里调用的是Fragment.requestPermissions方法
        fragment.requestPermissions(newRequests, 1);
    }


    /**
     * Propagates permission results to callbacks.
     */
    public synchronized void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        int requestSize = permissions.length;
        // Only as many entries as both arrays hold are used.
        if (grantResults.length < requestSize) {
            requestSize = grantResults.length;
        }

        // 分发回调
        for (final Iterator<PermissionCallback> iterator = callbacks.iterator(); iterator.hasNext(); ) {
            PermissionCallback next = iterator.next();
            for (int j = 0; j < requestSize; ++j) {

                // Results are fed to each callback in order until it reports it is finished. It is
                // then removed and gets no further results.
                if (next == null || next.onPermissionResult(permissions[j], grantResults[j])) {
                    // The callback finished its job, so remove it
                    if (next != null) {
                        next.setOwner(null);
                    }
                    iterator.remove();
                    break;
                }
            }
        }

        // 移除挂起的权限
        for (int i = 0; i < requestSize; ++i) {
            pendingPermissions.remove(permissions[i]);
        }
        // An interrupted request comes back with empty arrays; it is cancelled, so nothing stays
        // pending and the permissions can be asked again.
        if (permissions.length == 0) {
            clearRequests();
        }
    }

    /**
     * Starts building a request-code based PermissionRequest from the activity.
     */
    public static PermissionRequest create(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * Passes a host's permission result to the PermissionRequests it made with that code.
     */
    public static void onRequestPermissionsResult(Object host, int requestCode, int[] grantResults) {
        PermissionRequest.dispatchResult(host, requestCode, grantResults);
    }

    /**
     * Only the pending set is cleared; registered callbacks stay.
     */
    public synchronized void clearRequests() {
        pendingPermissions.clear();
    }

    private boolean hasPending(String[] permissions) {
        for (String p : permissions) {
            if (pendingPermissions.contains(p)) {
                return true;
            }
        }
        return false;
    }
}
