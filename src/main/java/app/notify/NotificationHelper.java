/*
 * Builds notifications from state held in public fields, which the fluent setters fill before
 * buildNotification or createNotification reads them. On API 26 and above the constructors
 * register a notification channel ("default", or "Tools" when asked) and buildNotification uses a
 * platform Notification.Builder on the given channel; below 26 it uses a NotificationCompat
 * builder. Optional fields are applied only when set, silent forces sound, defaults and vibration
 * through, and the flags array is ORed into the built notification. Static helpers report
 * notification permissions and open the matching settings screens, falling back when one cannot be
 * opened.
 */
package app.notify;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper extends ContextWrapper {
    /**
     * Cached by getNotificationManager on first use; read it through that method rather than
     * directly.
     */
    public NotificationManager notificationManager;
    /**
     * Starts true, so a tap removes the notification unless setAutoCancel(false) is called.
     */
    public boolean autoCancel = true;
    public boolean ongoing = false;
    /**
     * showWhen, largeIcon and vibrate (outside silent mode) are applied only by the platform
     * builder used on API 26 and above; the compat path ignores them.
     */
    public boolean showWhen;
    public RemoteViews contentView = null;
    public PendingIntent contentIntent = null;

    public Bitmap largeIcon;
    public String ticker = "";

    public int priority = 0;
    public boolean onlyAlertOnce = false;
    /**
     * Sentinel values: when == 0, defaults == 0, a null sound and a null vibrate mean the builder
     * keeps its own value, and an empty or null ticker is skipped; silent makes sound, defaults
     * and vibrate be applied even then.
     */
    public long when = 0;
    public Uri sound = null;
    public int defaults = 0;
    public long[] vibrate = null;
    public boolean silent;

    /**
     * Each entry is ORed into Notification.flags after build, on both paths; null or empty adds
     * nothing.
     */
    public int[] flags;

    /**
     * The channel is created here, before any build, because on API 26+ a notification needs an
     * existing channel to be shown.
     */
    public NotificationHelper(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultChannel();
        }
    }

    /**
     * isTools picks the "Tools" channel instead of "default"; each constructor creates only one of
     * the two.
     */
    public NotificationHelper(Context base, boolean isTools) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isTools) {
                createToolsChannel();
            } else {
                createDefaultChannel();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createToolsChannel() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        String channelId = "Tools";
        // The user-visible name of the channel.
        CharSequence channelName = "Tools";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.canBypassDnd();
        }
        mChannel.enableLights(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        mChannel.setSound(null, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.setShowBadge(false);
        }
        mChannel.enableVibration(false);

        mChannel.getGroup();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.setBypassDnd(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.setVibrationPattern(null);
        }
        mChannel.enableLights(false);

        getNotificationManager().createNotificationChannel(mChannel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void createDefaultChannel() {
        String channelId = "default";
        // The user-visible name of the channel.
        CharSequence channelName = "Default";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.canBypassDnd();
        }
        mChannel.enableLights(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        mChannel.setLightColor(Color.RED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.canShowBadge();
        }

        mChannel.enableVibration(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.getAudioAttributes();
        }
        mChannel.getGroup();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.setBypassDnd(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.setVibrationPattern(new long[]{100, 100, 200});
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.shouldShowLights();
        }

        getNotificationManager().createNotificationChannel(mChannel);
    }

    /**
     * Fetched from the system on the first call and reused after that.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Always targets the "default" channel, which a helper built with isTools true does not
     * create.
     */
    public Notification createNotification(String contentTitle, String contentMsg, int resId) {
        return buildNotification(contentTitle, contentMsg, resId, "default");
    }

    /**
     * On API 26 and above channelID must name a channel already created in this app, such as
     * "default" or "Tools"; below 26 it is ignored and the compat builder is used.
     */
    public Notification buildNotification(String contentTitle, String contentMsg, int resId, String channelID) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = createBuilder(contentTitle, contentMsg, resId, channelID);
            notification = builder.build();
        } else {
            notification = createCompatBuilder(contentTitle, contentMsg, resId).build();
        }
        // Flags are ORed after build, so bits set through setOngoing or setAutoCancel stay set; an
        // entry can add bits but never clear them.
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }
        return notification;
    }

    /**
     * Notification.Builder(Context, String) exists only from API 26, which is why
     * buildNotification calls this only on that branch.
     */
    public final Notification.Builder createBuilder(String contentTitle, String contentMsg, int resId, String channelID) {

        Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelID)
                .setContentTitle(contentTitle)
                .setContentText(contentMsg)
                .setSmallIcon(resId)
                .setOngoing(ongoing)
                .setPriority(priority)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setShowWhen(showWhen)
                .setAutoCancel(autoCancel);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (contentView != null) {
            builder.setContent(contentView);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (ticker != null && ticker.length() > 0) {
            builder.setTicker(ticker);
        }
        if (when != 0) {
            builder.setWhen(when);
        }
        // silent forces these three calls even for a null or 0 value, overwriting what the builder
        // held.
        if (sound != null || silent) {
            builder.setSound(sound);
        }
        if (defaults != 0 || silent) {
            builder.setDefaults(defaults);
        }
        if (vibrate != null || silent) {
            builder.setVibrate(vibrate);
        }
        return builder;
    }

    /**
     * On API 26+ a direct caller gets a builder tied to the "default" channel; buildNotification
     * itself uses this only below 26.
     */
    public final NotificationCompat.Builder createCompatBuilder(String contentTitle, String contentMsg, int resId) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), "default");
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(0);
        }
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentMsg);
        builder.setSmallIcon(resId);
        builder.setPriority(priority);
        builder.setOnlyAlertOnce(onlyAlertOnce);
        builder.setOngoing(ongoing);

        if (contentView != null) {
            builder.setContent(this.contentView);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (ticker != null && ticker.length() > 0) {
            builder.setTicker(ticker);
        }
        if (when != 0) {
            builder.setWhen(when);
        }
        if (sound != null || silent) {
            builder.setSound(sound);
        }
        if (defaults != 0 || silent) {
            builder.setDefaults(defaults);
        }
        // Silent mode here also turns lights off and replaces vibration with {0}, on top of the
        // null sound.
        if (silent) {
            builder.setVibrate((long[]) null);
            builder.setVibrate(new long[]{0});
            builder.setSound((Uri) null);
            builder.setLights(0, 0, 0);
            builder.setDefaults(8);
        }
        builder.setAutoCancel(autoCancel);
        return builder;
    }

    public NotificationHelper setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public NotificationHelper setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public NotificationHelper setShowWhen(boolean showWhen) {
        this.showWhen = showWhen;
        return this;
    }

    public NotificationHelper setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public NotificationHelper setContentView(RemoteViews contentView) {
        this.contentView = contentView;
        return this;
    }

    public NotificationHelper setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public NotificationHelper setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public NotificationHelper setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public NotificationHelper setWhen(long when) {
        this.when = when;
        return this;
    }

    public NotificationHelper setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    public NotificationHelper setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    public NotificationHelper setVibrate(long[] vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public NotificationHelper setSilent(boolean isSilent) {
        this.silent = isSilent;
        return this;
    }

    /**
     * 手机是否开启通知
     */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
    }

    /**
     * Opens the top-level system settings; a failure to start it is printed and swallowed.
     */
    public static void openSystemSettings(Activity act) {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the colon-separated list of enabled listener components and matches the package name
     * of each component exactly. A missing setting means false.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        final String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            for (String name : flat.split(":")) {
                // unflattenFromString yields null for malformed entries, including the empty
                // string split gives for an empty setting; those are skipped.
                ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null && pkgName.equals(cn.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void openNotificationSettings(Activity act) {
        // API 23 and above try the app details screen and fall back to general settings if it
        // throws; API 22 and below go straight to general settings.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                openAppDetails(act);
            } catch (Exception e) {
                e.printStackTrace();
                openSystemSettings(act);
            }
        } else {
            openSystemSettings(act);
        }
    }

    /**
     * Opens this app's details page through a package: URI and throws if no activity handles it,
     * which openNotificationSettings catches.
     */
    public static void openAppDetails(Activity act) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", act.getPackageName(), null));
        act.startActivity(intent);
    }

    public static void openAppNotificationSettings(Activity act) {
        // The API 26+ branch has no catch, so a missing settings activity throws to the caller;
        // older versions go through openNotificationSettings and its fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, act.getApplicationInfo().uid);
            act.startActivity(intent);
        } else {
            openNotificationSettings(act);
        }
    }

    /**
     * Returns whether a settings screen was started. Only ActivityNotFoundException leads to the
     * explicit Settings component; any other exception from the first attempt propagates.
     */
    public static boolean openNotificationListenerSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            //普通情况下找不到的时候需要再特殊处理找一次
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                context.startActivity(intent);
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
        }
    }
}
