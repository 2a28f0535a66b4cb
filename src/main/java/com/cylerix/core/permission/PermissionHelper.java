/*
 * Wraps runtime permission checks and requests, default-dialer detection, and navigation to system
 * or vendor settings screens for battery optimization, auto-start, accessibility and general
 * settings. Permission work goes to the PermissionManager singleton, with the permission array
 * chosen by whether this app is the default dialer. Vendor screens come from brand-keyed
 * ComponentName tables in getAutoStartIntent and getPowerSettingsIntent. The can-open methods
 * check that those intents resolve, and the open methods fall back to the general Settings screen
 * when starting throws. Instance state is limited to the permission arrays.
 */
package com.cylerix.core.permission;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telecom.TelecomManager;

import app.permission2.PermissionCallback;
import app.permission2.PermissionManager;
import app.permission.rom.DeviceUtil;
import app.permission2.PermissionListeners;
import app.permission2.PermissionRequest;

import java.util.List;

public class PermissionHelper {
    /**
     * Created by the first getInstance call and reused after that.
     */
    public static PermissionHelper instance;

    public static String[] contactsPermissions = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS};

    public static String[] callLogPermissions = new String[] {
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS};

    public static String[] callLogPermissionsCopy = new String[] {
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS};

    public static String[] phonePermissions = new String[] {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Contacts, call log and phone permissions without PROCESS_OUTGOING_CALLS. hasCallPermissions
     * checks exactly this set, so a missing outgoing-call grant does not make it return false.
     */
    public String[] basePermissions = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Seven-permission set that requestPermissions and hasPermissions use when the app is the
     * default dialer. allPermissionsAlt below serves the other case and lists the same seven
     * entries.
     */
    public String[] allPermissions = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };

    public String[] allPermissionsAlt = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * Below Android M the result is always false. From M on, it compares this package with
     * TelecomManager's default dialer package; because equals is called on our package name, a
     * null default dialer yields false instead of throwing.
     */
    public static boolean isDefaultDialer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
            return context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
        }
        return false;
    }

    public void requestPermissions(Activity activity, PermissionCallback callback) {
        // Picks allPermissions for the default dialer and allPermissionsAlt otherwise; as
        // declared, both branches request the same seven permissions.
        String[] permissions = isDefaultDialer(activity) ? allPermissions : allPermissionsAlt;
        PermissionManager.getInstance().requestPermissions(activity, permissions, callback);
    }

    public boolean hasPermissions(Context context) {
        // Uses the same selection as requestPermissions, so a check after a request looks at the
        // same set that was asked for.
        String[] permissions = isDefaultDialer(context) ? allPermissions : allPermissionsAlt;
        return PermissionManager.getInstance().arePermissionsGranted(context, permissions);
    }

    /**
     * 跳转电池优化
     */
    public void openPowerSettings(Context context) {
        try {
            Intent intent = getPowerSettingsIntent();
            // A null intent (brand without a mapped screen) or one that no activity resolves does
            // nothing. Only an exception while starting falls through to the general Settings
            // screen.
            if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            openSettings(context);
        }
    }

    /**
     * 跳转自启动
     */
    public void openAutoStartSettings(Context context) {
        try {
            Intent intent = getAutoStartIntent();
            // Unlike openPowerSettings, an unmapped brand or an unresolvable component still opens
            // a screen: general Settings, with NEW_TASK so a non-Activity context can start it.
            if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_SETTINGS);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Starting a vendor component can still throw, for example a SecurityException when
            // the component is not exported, so general settings is the last resort.
            openSettings(context);
        }
    }

    /**
     * 可否打开电池节能
     */
    public boolean canOpenPowerSettings(Context context) {
        // Reports false below M regardless of brand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Intent intent = getPowerSettingsIntent();
        // Only xiaomi and huawei map to a power component, so any other brand returns false here.
        if (intent == null) {
            return false;
        }
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * 可否打开自启动
     */
    public boolean canOpenAutoStartSettings(Context context) {
        Intent intent = getAutoStartIntent();
        if (intent == null) {
            return false;
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // The model EVA-L19 is excluded even when its auto-start component resolves, so callers
        // are not offered that screen on it.
        if ("EVA-L19".equals(Build.MODEL)) {
            return false;
        }
        return true;
    }

    public boolean isIgnoringBatteryOptimizations2(Context context) {
        try {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // Below M, or if the PowerManager call throws, control falls through to return true.
            // Callers then treat the app as already exempt and do not prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean mm = pm.isIgnoringBatteryOptimizations(packageName);
                return mm;
            }
        } catch (Exception e) {
        }
        return true;
    }

    public void openAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // setFlags replaces any existing flags instead of adding to them; NEW_TASK lets a
        // non-Activity context start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Serves as the fallback for both open methods; NEW_TASK keeps it startable from an
     * application context.
     */
    public void openSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    public boolean hasContactsPermission(Context context) {
        // Checks READ_CONTACTS only; WRITE_CONTACTS is not considered.
        return PermissionManager.getInstance().isPermissionGranted(context, Manifest.permission.READ_CONTACTS);
    }

    public void requestContactsPermission(final Activity activity, final Runnable next) {
        // With no continuation there is nothing to run, so no request is made either.
        if (next == null) {
            return;
        }
        // The forced request runs only when DeviceUtil.needsPermissionCompat() holds on a pre-M
        // device. Everywhere else next runs at once without asking.
        if (DeviceUtil.needsPermissionCompat() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PermissionRequest request = PermissionManager.create(activity);
            request.setForce(true);
            request.setPermissions(new String[] { Manifest.permission.READ_CONTACTS });
            // Request code 1000 tags this request, while requestCallLogPermission uses 2000, so
            // the two results can be told apart.
            request.setRequestCodes(new int[] { 1000 });
            request.setCallback(new PermissionListeners.ResultListener() {
                @Override
                public void onGranted(int requestCode) {
                    next.run();
                }

                // A canceled request never calls next, so the caller's flow stops there; grant and
                // denial both continue.
                @Override
                public void onCanceled(int requestCode) {
                }

                @Override
                public void onDenied(int requestCode) {
                    next.run();
                }
            }).request();
        } else {
            next.run();
        }
    }

    /**
     * Same forced flow as the contacts request but for READ_CALL_LOG with code 2000; otherwise
     * next runs immediately.
     */
    public void requestCallLogPermission(final Activity activity, final Runnable next) {
        if (next == null) {
            return;
        }
        if (DeviceUtil.needsPermissionCompat() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PermissionRequest request = PermissionManager.create(activity);
            request.setForce(true);
            request.setPermissions(new String[] { Manifest.permission.READ_CALL_LOG });
            request.setRequestCodes(new int[] { 2000 });
            request.setCallback(new PermissionListeners.ResultListener() {
                @Override
                public void onGranted(int requestCode) {
                    next.run();
                }

                @Override
                public void onCanceled(int requestCode) {
                }

                @Override
                public void onDenied(int requestCode) {
                    next.run();
                }
            }).request();
        } else {
            next.run();
        }
    }


    public boolean hasCallPermissions(Context context) {
        return PermissionManager.getInstance().arePermissionsGranted(context, basePermissions);
    }

    public void requestBatteryOptimization(Activity activity) {
        // -1 makes requestIgnoreBatteryOptimizations call startActivity, so no result comes back
        // to the activity.
        requestIgnoreBatteryOptimizations(activity, -1);
    }

    public Intent getAutoStartIntent() {
        ComponentName comp = null;
        // The brand is lowercased before the switch, so "Xiaomi" and "XIAOMI" both reach the
        // xiaomi case. Unmatched brands leave comp null.
        String brand = Build.BRAND.toLowerCase();
        switch (brand) {
            case "huawei":
                comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                break;
            case "xiaomi":
                comp = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                break;
            case "vivo":
                comp = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
                break;
            case "oppo":
                comp = new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
                break;
            case "360":
                comp = new ComponentName("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity");
                break;
            case "meizu":
                comp = new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
                break;
            case "oneplus":
                comp = new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
                break;
            case "letv":
                comp = new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
                break;
            case "smartisan":
                comp = new ComponentName("com.smartisanos.security", null);
                break;
        }

        // The intent is built before the null check but returned only when a brand matched;
        // callers must handle a null result.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (comp != null) {
            intent.setComponent(comp);
            return intent;
        }
        return null;
    }

    public void requestIgnoreBatteryOptimizations(Activity activity, int requestCode) {
        // Below M the method does nothing, because the ignore-optimizations query and request
        // exist only from M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
            // An app that is already exempt gets no prompt.
            if (pm.isIgnoringBatteryOptimizations(activity.getPackageName()))
                return;
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI names this app, so the system dialog asks about it specifically.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // If no activity handles the request, the method returns quietly instead of failing in
            // startActivity.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return;
            }
            // -1 means no result is wanted. requestBatteryOptimization passes -1 and gets
            // startActivity, while a caller passing 42 would see 42 in onActivityResult.
            if (requestCode != -1) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    public Intent getPowerSettingsIntent() {
        ComponentName comp = null;
        // Brands other than xiaomi and huawei yield null, which canOpenPowerSettings turns into
        // false and openPowerSettings into a no-op.
        String brand = Build.BRAND;
        brand = brand.toLowerCase();
        if (brand.equals("xiaomi")) {
            comp = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity");
        }
        if (brand.equals("huawei")) {
            comp = new ComponentName("com.android.settings", "com.android.settings.Settings$HighPowerApplicationsActivity");
        }
        if (comp == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (comp != null) {
            intent.setComponent(comp);
            return intent;
        }
        return null;
    }

    /**
     * 判断服务是否开启,100为要查询的最大数量
     */
    public boolean isServiceRunning(Context mContext, String className) {

        // Without a context no ActivityManager can be obtained, so the service is reported as not
        // running.
        if (mContext == null) {
            return false;
        }

        boolean isRunning = false;
        ActivityManager activityManager =
            (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        // Only the first 100 running services are scanned; a match beyond that count is reported
        // as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        if (serviceList.size() < 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            // Compares the fully qualified class name exactly, so className must include the
            // package, e.g. com.example.MyService.
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
