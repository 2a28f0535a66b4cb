/*
 * Builds and posts the app's call-related notifications through one lazily created shared instance
 * that holds a Context and a NotificationHelper. showCall records the number and call type. It
 * assembles a RemoteViews panel whose buttons broadcast to ReminderReceiver and posts it under id
 * 8000. showCallNotification later redraws that panel for a new state code, using the stored
 * number and type. Other methods post a message notification under id 7000, and a missed-call or
 * close notification, which share id 9000. Every public show or cancel method returns early until
 * setContext has created the helper.
 */
package app.call.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.cylerix.core.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.LanguageUtil;
import com.cylerix.dearcall.ui.caller.PhoneCallActivity;
import com.cylerix.dearcall.ui.caller.notification.ReminderReceiver;
import com.cylerix.dearcall.ui.caller.service.PhoneCallService;
import com.cylerix.dearcall.ui.main.MainActivity;
import com.github.android.contacts.Contact;

import app.call.incoming.IncomingCallController;
import app.call.incoming.PhoneCallManager;
import app.common.image.BitmapHelper;
import com.cylerix.core.utils.PhoneNumberUtil2;
import app.permission.rom.DeviceUtil;
import app.util.DensityUtils;
import app.notify.NotificationHelper;
import app.notify.NotificationViews;
import app.telephony.AvatarColorCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CallNotificationManager {
    /**
     * The single shared instance. getInstance may create it without a Context, which leaves
     * builder null until getInstanceWithContext or setContext supplies one.
     */
    public static CallNotificationManager instance;
    public Context context;
    public NotificationHelper builder;

    /**
     * Number and type of the call last shown by showCall. showCallNotification, buildActionIntent
     * and setConnectedLayout read these fields instead of taking them as arguments.
     */
    public PhoneCallService.CallType callType;

    public String phoneNumber;

    /**
     * Creates the instance with this Context on first use. It also re-runs setContext when an
     * instance made by getInstance still has no builder. An instance that already has a builder
     * keeps its earlier Context and ignores the argument.
     */
    public static CallNotificationManager getInstanceWithContext(Context context) {
        if (instance == null) {
            instance = new CallNotificationManager();
            instance.setContext(context);
        }
        if (instance.builder == null) {
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * Returns the shared instance without attaching a Context, so a first call here yields an
     * instance whose show and cancel methods do nothing.
     */
    public static CallNotificationManager getInstance() {
        if (instance == null) {
            instance = new CallNotificationManager();
        }
        return instance;
    }

    public void cancelCall() {
        if (builder == null) {
            return;
        }
        builder.getNotificationManager().cancel(8000);
    }

    /**
     * Redraws the ongoing call panel for a new state code, reusing the number and type saved by
     * the last showCall. If no call was shown, phoneNumber is null and showCall returns at its
     * empty check.
     */
    public void showCallNotification(int callStates) {
        if (builder == null) {
            return;
        }
        showCall(phoneNumber, callType, callStates);
    }

    public void cancelNotification(int id) {
        if (builder == null) {
            return;
        }
        builder.getNotificationManager().cancel(id);
    }

    /**
     * Applies the app language to the Context before the helper is built, and replaces any
     * previous helper.
     */
    public void setContext(Context context) {
        this.context = context;
        LanguageUtil.applyLanguage(this.context);
        builder = new NotificationHelper(this.context);
    }


    public void showCall(String phoneNumber, PhoneCallService.CallType type, int callStates) {
        if (builder == null) {
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        // Saved before buildCallViews runs, because buildActionIntent and setConnectedLayout read
        // the field, not the parameter.
        this.phoneNumber = phoneNumber;
        this.callType = type;
        Intent intent = new Intent(context, PhoneCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The call type travels under the EXTRA_MIME_TYPES key and the number under
        // EXTRA_PHONE_NUMBER, so PhoneCallActivity must read the same keys.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, type);
        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber);

        // Request code 8000 is reused on every showCall. With FLAG_UPDATE_CURRENT, a later call
        // updates this PendingIntent's extras rather than creating a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                8000,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        RemoteViews remoteViews = buildCallViews(phoneNumber, type, callStates);
        // Unlike the message and missed-call paths, this reuses the current builder instead of
        // creating a new NotificationHelper, and it marks the notification ongoing and not
        // auto-cancelled.
        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);
        builder.setContentView(remoteViews);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        // Timings in milliseconds. Read as an Android vibration pattern, this is 0 delay, 500 on,
        // 1000 off, 1500 on.
        long[] vibrate = new long[]{0, 500, 1000, 1500};
        builder.setVibrate(vibrate);
        builder.setAutoCancel(false);
        builder.setWhen(System.currentTimeMillis());
        Notification note = builder.createNotification(context.getString(R.string.app_call_name),
                context.getString(R.string.app_call_name), R.mipmap.ic_notice);
        // Posting under the same id 8000 replaces the previous call panel, which is how state
        // updates take effect; cancelCall removes it.
        builder.getNotificationManager().notify(8000, note);
    }


    public void showMessageNotification(String title, String body) {
        if (builder == null) {
            return;
        }
        if (TextUtils.isEmpty(body)) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        // Opens MainActivity with key_tab_select 1 and push type 100. Request code 7000 keeps this
        // PendingIntent apart from the call and missed-call ones.
        intent.putExtra("key_tab_select", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PUSH_TYPE", 100);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                7000,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // A fresh helper replaces the shared one, so later showCall and showCloseNotification
        // calls reuse this helper.
        builder = new NotificationHelper(this.context);
        builder.setContentIntent(contentIntent);
        builder.setTicker(title);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setPriority(Notification.PRIORITY_HIGH);
        long[] vibrate = new long[]{0, 500, 1000, 1500};
        builder.setVibrate(vibrate);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());
        Notification note1 = builder.createNotification(title, body, R.mipmap.ic_notice);
        builder.getNotificationManager().notify(7000, note1);
    }


    /**
     * Builds the call panel: padding, button intents, state text, icons for the state code, then
     * the caller's name and avatar. Codes 1 and 5 only switch to the connected layout; 2 and 6
     * also choose an iv_speak icon, and 3 and 7 an iv_mute icon. Any other code, such as 0, keeps
     * the layout's default button visibility.
     */
    public final RemoteViews buildCallViews(String phoneNumber, PhoneCallService.CallType type, int callStates) {
        int paddingLeft = 0;
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        // Except on devices DeviceUtil marks as special, the side padding is measured from a
        // placeholder view; on special devices it stays 0.
        if (!DeviceUtil.isSpecialDevice()) {
            RemoteViews placeholder = NotificationViews.createPlaceholderView(context);
            paddingLeft = NotificationViews.measurePaddingLeft(context, placeholder);
        }


        views.setViewPadding(com.cylerix.android.dearcall.R.id.view_content, paddingLeft, getPadding(), paddingLeft, getPadding());

        // Each button broadcasts its own action code to ReminderReceiver: iv_speak 2, iv_mute 3,
        // iv_HangUp 4, iv_pickUp 5.
        views.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.iv_speak, buildActionIntent(2));
        views.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.iv_mute, buildActionIntent(3));
        views.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.iv_HangUp, buildActionIntent(4));
        views.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.iv_pickUp, buildActionIntent(5));
        // For calls that are not CALL_IN, setStateText hides iv_pickUp even when the state code
        // leaves the default layout.
        setStateText(type, callStates, views);
        // call state codes as passed in by the caller
        if (callStates == 5) {
            setConnectedLayout(views);
        }
        else if (callStates == 6) {
            setConnectedLayout(views);
            views.setImageViewResource(com.cylerix.android.dearcall.R.id.iv_speak, R.drawable.ic_call_release_small2);
        }
        else if (callStates == 2) {
            setConnectedLayout(views);
            views.setImageViewResource(com.cylerix.android.dearcall.R.id.iv_speak, R.drawable.ic_call_release_small);
        }
        else if (callStates == 7) {
            setConnectedLayout(views);
            views.setImageViewResource(com.cylerix.android.dearcall.R.id.iv_mute, R.drawable.ic_call_mute_small2);
        }
        else if (callStates == 3) {
            setConnectedLayout(views);
            views.setImageViewResource(com.cylerix.android.dearcall.R.id.iv_mute, R.drawable.ic_call_mute_small);
        }
        else if (callStates == 1) {
            setConnectedLayout(views);
        }
        // The formatted number is the fallback title and is overwritten when the number matches a
        // contact.
        views.setTextViewText(R.id.tv_name, PhoneCallManager.formatNumber(context, phoneNumber));


        Contact contact = CoreService.getInstance().getContactModule().findContactByNumber(phoneNumber);
        if (contact != null) {
            views.setTextViewText(R.id.tv_name, contact.getDisplayName());
            if (!TextUtils.isEmpty(contact.getPhotoUri())) {
                // If decoding fails, bitmap stays null and the avatar image is set to null. An
                // IOException while opening the photo is only logged, and the layout's default
                // avatar image stays.
                try (InputStream input = context.getContentResolver()
                            .openInputStream(Uri.parse(contact.getPhotoUri()))) {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    if (null != bitmap) {
                        bitmap = BitmapHelper.toCircle(bitmap);
                    }
                    views.setImageViewBitmap(R.id.iv_img_avatar, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The initial is the first character of contact.getDisplayName(), or blank when that is empty;
                // the colour is keyed by contact.getId().
                views.setTextViewText(R.id.tv_txt_avatar, TextUtils.isEmpty(contact.getDisplayName()) ? "" : contact.getDisplayName().substring(0, 1));
                views.setImageViewResource(R.id.iv_img_avatar, AvatarColorCache.getInstance().getIdColor(contact.getId()));
            }
        } else {
            // Without a contact, the avatar colour is keyed by the formatted number and
            // tv_txt_avatar is left unset.
            views.setImageViewResource(R.id.iv_img_avatar, AvatarColorCache.getInstance()
                    .getNumberColor(context, PhoneCallManager.formatNumber(context, phoneNumber)));
        }
        return views;
    }

    /**
     * The request code is the action value, so the four buttons get distinct PendingIntents even
     * though their intents differ only in extras. FLAG_UPDATE_CURRENT refreshes call_number to the
     * current phoneNumber each time the panel is built.
     */
    public final PendingIntent buildActionIntent(int action) {
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent;
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("call_action", action);
        intent.putExtra("call_number", phoneNumber);
        pendingIntent = PendingIntent.getBroadcast(context, action, intent, flag);
        return pendingIntent;
    }


    /**
     * Id 9000 is also used by showMissedCalls, so this removes a missed-call notification as well.
     */
    public void cancelCloseNotification() {
        cancelNotification(9000);
    }


    /**
     * Shows iv_speak, iv_mute and iv_HangUp, and hides iv_pickUp, since a connected call needs no
     * pick-up button.
     */
    public final void setConnectedLayout(RemoteViews views) {
        PhoneCallManager callManager = PhoneCallManager.getInstance();
        callManager.isOnHold(phoneNumber);
        views.setViewVisibility(com.cylerix.android.dearcall.R.id.iv_speak, View.VISIBLE);
        views.setViewVisibility(com.cylerix.android.dearcall.R.id.iv_mute, View.VISIBLE);
        views.setViewVisibility(com.cylerix.android.dearcall.R.id.iv_HangUp, View.VISIBLE);
        views.setViewVisibility(com.cylerix.android.dearcall.R.id.iv_pickUp, View.GONE);
    }

    /**
     * For CALL_IN, code 0 shows call_txt_input. Any other code changes tv_state only when
     * PhoneCallManager reports the number on hold; otherwise the layout's text stays. Other call
     * types hide iv_pickUp, show call_txt_output for code 1, and otherwise show call_txt_inputok
     * only while the number is on hold.
     */
    public final void setStateText(PhoneCallService.CallType type, int callStates, RemoteViews views) {
        if (type == PhoneCallService.CallType.CALL_IN) {
            if (callStates == 0) {
                views.setTextViewText(com.cylerix.android.dearcall.R.id.tv_state, context.getString(R.string.call_txt_input));
            } else {
                PhoneCallManager callManager = PhoneCallManager.getInstance();
                boolean isHolding = callManager.isOnHold(phoneNumber);
                if (isHolding) {
                    views.setTextViewText(com.cylerix.android.dearcall.R.id.tv_state, context.getString(R.string.call_txt_outputok));
                }
            }
        } else {
            views.setViewVisibility(com.cylerix.android.dearcall.R.id.iv_pickUp, View.GONE);
            if (callStates == 1) {
                views.setTextViewText(com.cylerix.android.dearcall.R.id.tv_state, context.getString(R.string.call_txt_output));
            } else {
                PhoneCallManager callManager = PhoneCallManager.getInstance();
                boolean isHolding = callManager.isOnHold(phoneNumber);
                if (isHolding) {
                    views.setTextViewText(com.cylerix.android.dearcall.R.id.tv_state, context.getString(R.string.call_txt_inputok));
                }
            }
        }
    }

    /**
     * Posts the missed-call notification under id 9000, replacing any close notification there. It
     * does nothing for a number that parseNumber rejects with -1, or for the number
     * IncomingCallController holds as blocked.
     */
    public void showMissedCalls(String number, int count) {
        if (builder == null) {
            return;
        }
        if (PhoneNumberUtil2.parseNumber(number) == -1) {
            return;
        }
        if (number.equals(IncomingCallController.getInstance(context).getBlockedNumber())) {
            return;
        }
        long[] vibrate = new long[]{0, 500, 1000, 1500};
        Intent intent = new Intent(context, MainActivity.class);
        // Same target, push type and request code as showCloseNotification, so both share one
        // PendingIntent.
        intent.putExtra("PUSH_TYPE", 200);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // id 9000 is shared with the close notification
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                9000,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        String title = context.getString(R.string.push_txt_notificationwjld1);
        String content = "" + number;
        Bitmap largeIcon = null;

        // With more than one missed call, the body is the count message and no avatar is loaded;
        // count 3, for example, formats push_txt_notificationwjld2 with "3". For a count of 1 or
        // less, the body is the number, or the contact's display name and circular photo when a
        // contact matches.
        if (count > 1) {
            content = context.getString(R.string.push_txt_notificationwjld2, String.valueOf(count));
        } else {
            Contact contact = CoreService.getInstance().getContactModule().findContactByNumber(number);
            if (contact != null) {
                content = contact.getDisplayName();
                try {
                    if (!TextUtils.isEmpty(contact.getPhotoUri())) {
                        try (InputStream input = context.getContentResolver()
                                .openInputStream(Uri.parse(contact.getPhotoUri()))) {
                            Bitmap bitmap = BitmapFactory.decodeStream(input);
                            if (null != bitmap) {
                                largeIcon = BitmapHelper.toCircle(bitmap);
                            }
                        }
                    }
                } catch (IOException e) {
                    // A photo that cannot be opened is logged, and the notification goes out
                    // without a large icon.
                    e.printStackTrace();
                }
            }
        }

        // A new helper replaces the shared builder, as in showMessageNotification; it is neither
        // ongoing nor auto-cancelled.
        builder = new NotificationHelper(this.context);
        builder.setContentIntent(contentIntent);
        builder.setTicker(title);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVibrate(vibrate);
        builder.setAutoCancel(false);
        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());

        // the shared builder gets its large icon reset when there is none
        builder.setLargeIcon(largeIcon);
        Notification note = builder.createNotification(title, content, R.mipmap.ic_notice);
        builder.getNotificationManager().notify(9000, note);
    }

    /**
     * Every call panel uses this one layout.
     */
    public final int getLayoutId() {
        int layoutId;
        layoutId = com.cylerix.android.dearcall.R.layout.layout_notification_call;
        return layoutId;
    }

    /**
     * Both branches give 5 dp converted to pixels, so the vertical padding is the same on every
     * device.
     */
    public final int getPadding() {
        int padding = 0;
        if (DeviceUtil.isSpecialDevice()) {
            padding = DensityUtils.dpToPx(5.0f);
        } else {
            padding = DensityUtils.dpToPx(5.0f);
        }
        return padding;
    }

    /**
     * Posts an ongoing notification under id 9000, replacing any missed-call notification there;
     * cancelCloseNotification removes it. It reuses the current builder instead of creating one.
     */
    public void showCloseNotification() {
        if (builder == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("PUSH_TYPE", 200);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                9000,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(contentIntent);
        builder.setTicker(context.getString(R.string.new_mgs_closenotification1));
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setPriority(Notification.PRIORITY_HIGH);
        long[] vibrate = new long[]{0, 500, 1000, 1500};
        builder.setVibrate(vibrate);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setWhen(System.currentTimeMillis());
        Notification note = builder.createNotification(context.getString(R.string.new_mgs_closenotification1),
                context.getString(R.string.new_mgs_closenotification2), R.mipmap.ic_notice);
        builder.getNotificationManager().notify(9000, note);
    }
}
