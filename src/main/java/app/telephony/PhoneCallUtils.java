/*
 * Static telephony helpers for a dialer app. They answer and end calls, switch call audio between
 * earpiece and speaker, and count SIMs. They also place calls with an optional SIM picker, open
 * SMS and contact screens, and request the default dialer role. Call control uses TelecomManager
 * on API 28+ and reflection into the hidden ITelephony service below it; a headset hook key is the
 * last resort for answering. Dialing flows from dialNumber, which checks CALL_PHONE and logs
 * analytics, into either a SIM choice dialog or startCall. Default dialer prompts read the
 * key_not_default_dialer flag in ConfigMng, which markDefaultDialerPromptShown sets.
 */
package app.telephony;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.android.internal.telephony.ITelephony;
import com.cylerix.core.R;
import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.MLogHelper;

import app.tracking.agent.Agent;

import app.permission2.PermissionManager;

import app.ui.dialog.DialogUtils;
import app.ui.dialog.adapter.DialogItemAdapter;

import app.util2.ToastUtil;

import app.permission.rom.DeviceUtil;

import com.cylerix.core.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class PhoneCallUtils {
    public static final String TAG = "d.b.d.q.e";

    /**
     * Answers the ringing call, falling back to a headset hook key event.
     */
    public static void answerRingingCall2(Context context) {
        try {
            // On API 28+ a missing ANSWER_PHONE_CALLS permission returns quietly. That return is
            // outside the catch, so no headset hook fallback runs in that case.
            if (Build.VERSION.SDK_INT >= 28) {
                TelecomManager telecomManager = ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE));
                if (telecomManager != null) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    telecomManager.acceptRingingCall();
                }
            } else {
                // Below API 28 the telephony binder is fetched through the hidden
                // ServiceManager.getService and answerRingingCall is invoked reflectively. A
                // missing class or method, or a refused call, is caught below.
                Class<?> clazz = Class.forName("android.os.ServiceManager");
                Method method = clazz.getMethod("getService", String.class);
                ITelephony telephony = ITelephony.Stub.asInterface((IBinder) method.invoke(null, Context.TELEPHONY_SERVICE));
                telephony.getClass().getMethod("answerRingingCall").invoke(telephony);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from either path ends here and falls back to a simulated headset
            // button press.
            sendHeadsetHookKey(context);
        }
    }

    /**
     * send the headset hook key
     */
    public static void sendHeadsetHookKey(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only HTC devices without a wired headset take the extra plug-event broadcasts around the
        // key press.
        boolean weChangedTheMode = "HTC".equalsIgnoreCase(Build.MANUFACTURER) && !audioManager.isWiredHeadsetOn();
        if (weChangedTheMode) {
            sendHeadsetPlugEvent(context, false);
        }
        try {
            // Injects the hook key through the input shell command. Runtime.exec does not wait for
            // the process to finish, so the catch only handles a command that could not be
            // launched.
            Runtime.getRuntime().exec("input keyevent " +
                    Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
        } catch (IOException e) {
            // Runtime.exec failed
            Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            // Fallback: a down then an up event form one full button press, sent as ordered
            // MEDIA_BUTTON broadcasts that only receivers holding CALL_PRIVILEGED receive.
            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
            context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
        } finally {
            // The finally block runs whether the shell command started or the broadcasts were
            // used.
            if (weChangedTheMode) {
                sendHeadsetPlugEvent(context, false);
            }
        }
    }

    public static void setSpeakerOff(Context context) {
        // vivo devices route audio through the hidden AudioSystem.setForceUse via reflection.
        // Reflection failures are only printed, leaving the route unchanged.
        if (DeviceUtil.isVivo()) {
            Log.i(TAG, "switchSpeaker: This is vivo phone");
            Method method_setForceUse;
            try {
                Class audioSystem = Class.forName("android.media.AudioSystem");
                method_setForceUse = audioSystem.getMethod("setForceUse", int.class, int.class);
                method_setForceUse.invoke(null, 1, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "switchSpeaker: others");
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Other devices: communication mode first, then Bluetooth SCO is stopped and flagged
            // off before the speakerphone is switched off.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Puts call audio back on the earpiece path. toggleSpeaker uses it as its "speaker off"
     * branch.
     */
    public static void prepareInCallAudio(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION exists only from API 11, so older releases use MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    public static void setSpeakerOn(Context context) {
        // The vivo branch mirrors setSpeakerOff but passes a different second argument to
        // setForceUse.
        if (DeviceUtil.isVivo()) {
            Log.i(TAG, "switchSpeaker: This is vivo phone");
            Method method_setForceUse;
            try {
                Class<?> audioSystem = Class.forName("android.media.AudioSystem");
                method_setForceUse = audioSystem.getMethod("setForceUse", int.class, int.class);
                method_setForceUse.invoke(null, 1, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "switchSpeaker: others");
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            // Flags 0 raises the voice call stream to its maximum without showing the volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }
    }

    public static void requestDefaultDialer(Context context) {
        // Uses request code 0, so Activity callers see the dialer role result under code 0.
        requestDefaultDialer(context, 0);
    }

    public static int getSimCount(Context context) {
        // Returns -1 when READ_PHONE_STATE is not granted or the API is below 22. It returns 0 for
        // a null subscription list, 2 for more than one active subscription, and 1 otherwise. For
        // example, three active SIMs still give 2, and an empty non-null list gives 1.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            final SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            final List<SubscriptionInfo> simInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (simInfoList == null) {
                Logger.warn(TAG, "checkDualSim: no sim");
                return 0;
            }
            int simCount;
            if (simInfoList.size() > 1) {
                simCount = 2;
                Logger.debug(TAG, "checkDualSim: two sims");
            } else {
                simCount = 1;
                Logger.debug(TAG, "checkDualSim: one sim");
            }
            for (SubscriptionInfo subscriptionInfo : simInfoList) {
                Logger.debug(TAG, "checkDualSim: simInfo:" + simInfoList.toString());
            }
            return simCount;
        } else {
            return -1;
        }
    }

    /**
     * Is your app set as the default dialing app?
     */
    public static boolean isDefaultDialer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // equals is called on our own package name, so a null default dialer package gives
            // false rather than an exception.
            return context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
        }
        return false;
    }

    /**
     * Do we need to ask to be the default dialer?
     * True if the request can be handled and the prompt hasn't been turned off.
     */
    public static boolean canRequestDefaultDialer(Context context) {
        // True only on API 23+ with a non-null context and the prompt flag unset. The device must
        // not be model EVA-L19, and some activity must resolve the change-default-dialer intent.
        // After markDefaultDialerPromptShown, this always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !ConfigMng.getInstance().getBoolean("key_not_default_dialer", false) && context != null) {
            if (!"EVA-L19".equals(Build.MODEL)) {
                Intent dialerIntent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                        .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                                context.getPackageName());
                ComponentName resolveInfo = dialerIntent.resolveActivity(context.getPackageManager());
                if (resolveInfo != null) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Ends the current call.
     */
    public static boolean endCall2(Context context) {
        boolean isSuccess = false;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                TelecomManager telecomManager = ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE));
                if (telecomManager != null) {
                    // TelecomManager.endCall needs ANSWER_PHONE_CALLS, so without it the method
                    // reports false instead of attempting the call.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS)
                            != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                    isSuccess = telecomManager.endCall();
                }
            } else {
                Class<?> clazz = Class.forName("android.os.ServiceManager");
                Method method = clazz.getMethod("getService", String.class);
                ITelephony telephony = ITelephony.Stub.asInterface((IBinder) method.invoke(null, Context.TELEPHONY_SERVICE));
                // The reflective endCall result is unboxed. Any failure, including a null result,
                // is caught and leaves isSuccess false.
                isSuccess = (Boolean) telephony.getClass().getMethod("endCall").invoke(telephony);
            }

        } catch (NoSuchMethodException e) {
            // Missing class or method is logged at debug level; any other exception is dropped
            // silently. In every one of these cases the method returns false.
            Logger.debug(TAG, MLogHelper.getStackTraceString(e));
        } catch (ClassNotFoundException e) {
            Logger.debug(TAG, MLogHelper.getStackTraceString(e));
        } catch (Exception e) {
        }
        return isSuccess;
    }

    /**
     * Returns the new speaker state: true only when the speaker was off and the "on" path ran.
     * Either way, the voice call volume is then raised to maximum.
     */
    public static boolean toggleSpeaker(Context context) {
        boolean isSpeakerOn = false;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            //turn off
            if (audioManager.isSpeakerphoneOn()) {
                prepareInCallAudio(context);
            } else {
                //turn on
                setSpeakerOn(context);
                isSpeakerOn = true;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSpeakerOn;
    }

    /**
     * Opens an SMS composer for the number.
     */
    public static void sendSms(final Context context, final String number) {
        // The number is appended raw to an smsto: URI. Nothing happens when no activity can handle
        // ACTION_SENDTO.
        Uri uri = Uri.parse("smsto:" + number);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        if (context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            context.startActivity(sendIntent);
        }
    }

    /**
     * Broadcasts a headset plug state change.
     */
    public static void sendHeadsetPlugEvent(Context context, boolean plugged) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        // Only dynamically registered receivers get this broadcast. The state extra is 1 for
        // plugged and 0 for unplugged, and send failures are ignored.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("state", plugged ? 1 : 0);
        intent.putExtra("name", "mysms");
        try {
            context.sendOrderedBroadcast(intent, null);
        } catch (Exception ex) {
        }
    }

    /**
     * The account-specific path needs API 23+, an Activity context and READ_PHONE_STATE. It places
     * the call on the first call-capable account. If any of these is missing, the account list is
     * empty, or nothing resolves the intent, a plain ACTION_CALL is tried instead. If that also
     * resolves to nothing, no call starts.
     */
    public static void startCall(Context context, String number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
            if ((context instanceof Activity)) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null && hasPermission) {
                    List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
                    if (phoneAccountHandleList != null && phoneAccountHandleList.size() > 0) {
                        Intent intent = new Intent();
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + number));
                        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(0));
                        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            context.startActivity(intent);
                            return;
                        }
                    }
                }
            }
        }
        Intent normalIntent = new Intent(Intent.ACTION_CALL);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            normalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        normalIntent.setData(Uri.parse("tel:" + number));
        if (context.getPackageManager().queryIntentActivities(normalIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            context.startActivity(normalIntent);
        }
    }

    public static boolean dialNumber(Context context, String number) {
        // Returns true as soon as CALL_PHONE is granted and the number is non-empty, before any
        // call is known to start. The analytics events are logged at that point too.
        if (PermissionManager.getInstance().isPermissionGranted(context, Manifest.permission.CALL_PHONE)
                && !TextUtils.isEmpty(number)) {
            Agent.getInstance().onEvent("A10000002");
            FirebaseAnalyticsHelper.onEvent(context, "dial_out");
            boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED;
            // The SIM picker needs more than one SIM from getSimCount, API 23+ and
            // READ_PHONE_STATE. It also needs an Activity context, since it shows a dialog, and
            // more than one call-capable account.
            if (getSimCount(context) > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasPermission) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    final List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
                    if (!(context instanceof Activity)) {
                        startCall(context, number);
                    } else {
                        if (phoneAccountHandleList != null && phoneAccountHandleList.size() > 1) {
                            String title = context.getString(R.string.call_txt_choosesim);
                            String simStr1 = context.getString(R.string.call_txt_sim1);
                            String simStr2 = context.getString(R.string.call_txt_sim2);
                            String phone1 = telecomManager.getLine1Number(phoneAccountHandleList.get(0));
                            if (!TextUtils.isEmpty(phone1)) {
                                simStr1 = String.format("%s\n%s", simStr1, phone1);
                            }
                            String phone2 = telecomManager.getLine1Number(phoneAccountHandleList.get(1));
                            if (!TextUtils.isEmpty(phone2)) {
                                simStr2 = String.format("%s\n%s", simStr2, phone2);
                            }
                            final String[] items = { simStr1, simStr2 };
                            DialogUtils.showListDialog(context, title, new DialogItemAdapter(context, items),
                                    (parent, view, position, id) -> {
                                        Intent intent = new Intent();
                                        if (!(context instanceof Activity)) {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        }
                                        intent.setAction(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + number));
                                        // The tapped row's position, 0 or 1, picks the matching
                                        // account from the list.
                                        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(position));
                                        if (context.getPackageManager().queryIntentActivities(intent,
                                                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                                            context.startActivity(intent);
                                        }
                                    }).show();
                        } else {
                            startCall(context, number);
                        }
                    }
                }
            } else {
                startCall(context, number);
            }
            return true;
        }
        return false;
    }

    public static void requestDefaultDialer(Context context, int requestId) {
        // Nothing to do below API 23 or when this app already holds the dialer role.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (isDefaultDialer(context)) {
            return;
        }

        Intent dialerIntent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                        context.getPackageName());
        if (!(context instanceof Activity)) {
            dialerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ComponentName resolveInfo = dialerIntent.resolveActivity(context.getPackageManager());
        if (resolveInfo != null) {
            // Activity callers get the user's choice back in onActivityResult with requestId.
            // Other contexts start the screen in a new task and get no result.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(dialerIntent, requestId);
            } else {
                context.startActivity(dialerIntent);
            }
        } else {
            // No activity handles the role request, so the user only sees a short toast.
            ToastUtil.showToastResShort(R.string.no_app_found);
        }
    }

    public static void markDefaultDialerPromptShown() {
        // Once committed, this flag makes canRequestDefaultDialer return false from then on.
        ConfigMng.getInstance().putBoolean("key_not_default_dialer", true);
        ConfigMng.getInstance().commitChanges();
    }


    public static void editContact(Context context, Long contactId) {
        try {
            // The contact id is appended to the contacts content URI path. Failures to build or
            // start the intent are printed, not thrown.
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/" + contactId));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addContact(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        // The number travels in the phone extra. The editor opens only if some activity resolves
        // the intent.
        intent.putExtra("phone", number);
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            context.startActivity(intent);
        }
    }

    /**
     * API 26+ can send the special code only while this app is the default dialer; otherwise it
     * requests the role from the given context. Older releases broadcast
     * SECRET_CODE with an android_secret_code URI instead.
     */
    public static void sendDialerCode(Context context, String secretCode, int requestId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            String defaultdialer = telecomManager.getDefaultDialerPackage();
            if (context.getPackageName().equals(defaultdialer)) {
                context.getSystemService(TelephonyManager.class).sendDialerSpecialCode(secretCode);
            } else {
                // The code is not sent on this path. requestId reaches requestDefaultDialer, so an
                // Activity caller gets the role result under that code.
                requestDefaultDialer(context, requestId);
            }
        } else {
            Intent intent = new Intent("android.provider.Telephony.SECRET_CODE",
                    Uri.parse("android_secret_code://" + secretCode));
            context.sendBroadcast(intent);
        }
    }
}
