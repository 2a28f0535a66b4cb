package com.cylerix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.ParcelableCall;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.internal.telecom.ICallScreeningAdapter;
import com.android.internal.telecom.ICallScreeningService;
import app.call.AppController;
import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.module.tools.ToolsModule;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.dearcall.service.AccessibilityKeepService;
import com.cylerix.standin.provider.ContactsCallLogStandInProvider;
import com.cylerix.standin.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.InCallService;
import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;
import org.robolectric.shadows.ShadowKeyguardManager;
import java.lang.reflect.Proxy;

/**
 * The phone the app runs on under Robolectric: the contacts and call-log providers, the stand-in
 * server at the address the app's setting gives, and an activity stack that starts the screens the
 * app starts, pauses the one below, brings it back when the top one finishes, and answers the
 * permission requests as a user who allows them. Each screen that comes to the front can be
 * printed (class and visible texts) and drawn to target/screens/.
 */
public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final List<Activity> shown = new ArrayList<>();
    public final List<Activity> opened = new ArrayList<>();
    /** Intents the app sent to other apps' screens (a dialer, a messaging app, ...), in order. */
    public final List<Intent> sent = new ArrayList<>();
    public boolean screens;
    /** Whether permission requests are allowed as they come, or wait for allow(). */
    public boolean allowing = true;
    private int port;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStarts;
    private ShadowActivity.PermissionsRequest answered;
    /** What the app asked Telecom to do with its calls, one line each: the request and its arguments. */
    public final List<String> telecom = new ArrayList<>();
    private IInCallService inCall;
    private NotificationListenerService listener;
    private final Map<String, TelecomCall> inCalls = new HashMap<>();
    private CallAudioState audio = new CallAudioState(false, CallAudioState.ROUTE_EARPIECE,
            CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER | CallAudioState.ROUTE_WIRED_HEADSET);
    private int calls;

    /** A contact with one mobile number, saved in the phone's contacts. */
    public void addContact(long id, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsCallLogStandInProvider.COLUMN_CONTACT_ID, id);
        values.put(ContactsCallLogStandInProvider.COLUMN_DISPLAY_NAME, name);
        values.put(ContactsCallLogStandInProvider.COLUMN_NUMBER, number);
        values.put(ContactsCallLogStandInProvider.COLUMN_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    /** A call in the phone's call log. */
    public void addCall(String number, long date, long duration, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** Providers and server as a phone would have them, the server's address in the app's setting. */
    public Device start(StandInServer.Data data) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        Robolectric.buildContentProvider(ContactsCallLogStandInProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(ContactsCallLogStandInProvider.class).create(CallLog.AUTHORITY);
        port = StandInServer.start(0, data);
        ConfigMng.getInstance().putString(ServiceAddress.KEY_OUT_SERVICE_URL, "http://127.0.0.1:" + port + "/");
        ConfigMng.getInstance().putString(ToolsModule.KEY_DATA_HOST, "http://127.0.0.1:" + port);
        ConfigMng.getInstance().commitChanges();
        ServiceAddress.switchToOutService();
        // the analytics agent, set up when the app was made, reports there as it would had the
        // setting been there when the process started
        AppController.configureService(app);
        return this;
    }

    public void stop() {
        StandInServer.stop();
    }

    /** A tap on the launcher icon. */
    public Activity launch(Class<? extends Activity> launcher) {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, launcher)));
    }

    /** An intent that Android sends to one of the app's screens (a link, a notification, ...). */
    public Activity launch(Intent intent) {
        open(intent);
        settle();
        return top();
    }

    /**
     * The first start as a user goes through it: the consent accepted, the permissions allowed,
     * the floating-window service turned on; then the user leaves the app from its main screen.
     */
    public void onboard(Class<? extends Activity> launcher) {
        launch(launcher).findViewById(com.cylerix.core.R.id.tv_ok).performClick();
        settle();
        grantOverlay();
        top().findViewById(com.cylerix.android.dearcall.R.id.tvGuideSet).performClick();
        settle();
        leave();
    }

    /** Lets time pass (delayed tasks of the main looper come due), then runs the app until quiet. */
    public void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
        // the next frame lays out what the replies changed
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /**
     * Runs the starts of one of the app's services that the app has asked for so far, as Android
     * would: the service is made once (and anew after it stopped itself), then gets each start in
     * turn; the starts of other services stay queued. Returns the running service.
     */
    @SuppressWarnings("unchecked")
    public <T extends Service> T run(Class<T> cls) {
        List<Intent> others = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName())) {
                others.add(next);
                continue;
            }
            ServiceController<T> controller = (ServiceController<T>) services.get(cls);
            if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                if (controller != null) controller.destroy();
                controller = Robolectric.buildService(cls, next).create();
                services.put(cls, controller);
            }
            controller.withIntent(next).startCommand(0, ++serviceStarts);
        }
        for (Intent other : others) app.startService(other);
        settle();
        ServiceController<T> controller = (ServiceController<T>) services.get(cls);
        return controller == null ? null : controller.get();
    }

    /** Another app on the phone whose screen takes the intents that the filter matches. */
    public void install(String packageName, IntentFilter filter) throws PackageManager.NameNotFoundException {
        otherApp(new ComponentName(packageName, packageName + ".Main"), filter);
    }

    /** Allows the permissions that the top screen asked for last, as the user would. */
    public void allow() {
        answer(top(), shadowOf(top()).getLastRequestedPermission());
        settle();
    }

    private void answer(Activity activity, ShadowActivity.PermissionsRequest request) {
        answered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public Activity top() {
        ActivityController<? extends Activity> top = stack.peek();
        return top == null ? null : top.get();
    }

    /** The user turns on the app's accessibility service and lets it draw over other apps. */
    public void grantOverlay() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, AccessibilityKeepService.class).flattenToString());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Runs the app until nothing more happens: main-looper tasks, replies from the server, screens
     * started or finished, permission requests answered.
     */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = step();
            long now = System.currentTimeMillis();
            if (changed) {
                quietSince = now;
            } else if (now - quietSince > 1500) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean step() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                open(next);
            } else {
                sent.add(next);
            }
            return true;
        }
        ActivityController<? extends Activity> top = stack.peek();
        if (top == null) return false;
        if (top.get().isFinishing()) {
            close(stack.pop());
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) {
                below.restart().resume().visible();
                shown(below.get());
            }
            return true;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top.get()).getLastRequestedPermission();
        if (allowing && request != null && request != answered) {
            answer(top.get(), request);
            return true;
        }
        return false;
    }

    /**
     * Starts the intent's screen as Android would: CLEAR_TASK empties the task first, and
     * CLEAR_TOP or a singleTask screen clears what lies above an instance that is already there,
     * which then gets the intent through onNewIntent (or is made anew without SINGLE_TOP).
     */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        Class<? extends Activity> cls;
        int launchMode;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            launchMode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        int flags = intent.getFlags();
        boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.pop());
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask) {
            ActivityController<? extends Activity> existing = null;
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass() == cls && !c.get().isFinishing()) existing = c;
            }
            if (existing != null) {
                while (stack.peek() != existing) close(stack.pop());
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || singleTask) {
                    existing.newIntent(intent);
                    if (!existing.get().isFinishing()) {
                        existing.restart().resume().visible();
                    }
                    shown(existing.get());
                    return;
                }
                close(stack.pop());
            }
        }
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null && !top.get().isFinishing()) {
            top.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.push(controller);
        opened.add(controller.get());
        controller.setup();
        shown(controller.get());
    }

    private static void close(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        if (!activity.isDestroyed()) {
            if (!activity.isFinishing()) activity.finish();
            controller.pause().stop().destroy();
        }
    }

    /** The user leaves the app with Back until no screen is left. */
    public void leave() {
        while (!stack.isEmpty()) close(stack.pop());
        settle();
    }

    private void shown(Activity activity) {
        if (activity.isFinishing()) return;
        shown.add(activity);
        if (!screens) return;
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("SCREEN " + activity.getClass().getName() + " " + texts);
        draw(root, String.format("%02d-%s.png", shown.size(), activity.getClass().getSimpleName()));
    }

    private static void draw(View root, String name) {
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts shown under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /**
     * An incoming call from number, handed to the app's call-screening service as Telecom hands it:
     * the service that answers the CallScreeningService intent is bound and given the ringing call
     * (its handle a tel: Uri). Returns the response the service sent back, or null when it sent
     * none.
     */
    public CallScreeningService.CallResponse screenCall(String number) throws Exception {
        Intent bind = new Intent(CallScreeningService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        ServiceController<? extends Service> controller = Robolectric.buildService(cls, bind).create();
        ICallScreeningService screening = ICallScreeningService.Stub.asInterface(controller.get().onBind(bind));
        CallScreeningService.CallResponse[] response = new CallScreeningService.CallResponse[1];
        screening.screenCall(new ICallScreeningAdapter.Stub() {
            @Override
            public void onScreeningResponse(String callId, ComponentName component,
                    CallScreeningService.ParcelableCallResponse callResponse) {
                response[0] = callResponse.toCallResponse();
            }
        }, new ParcelableCall.ParcelableCallBuilder()
                .setId("call-" + (++calls))
                .setState(Call.STATE_RINGING)
                .setHandle(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null))
                .setHandlePresentation(TelecomManager.PRESENTATION_ALLOWED)
                .setCallDirection(Call.Details.DIRECTION_INCOMING)
                .setCannedSmsResponses(new ArrayList<>())
                .setChildCallIds(new ArrayList<>())
                .setConferenceableCallIds(new ArrayList<>())
                .createParcelableCall());
        settle();
        // Telecom unbinds once it has the answer (Robolectric's shadow of the service cannot destroy it)
        controller.unbind();
        return response[0];
    }

    /** The phone's SIM and network are of this country (an ISO code such as "us"). */
    public Device inCountry(String iso) {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkCountryIso(iso);
        shadowOf(telephony).setSimCountryIso(iso);
        return this;
    }

    /** A tap on the top screen's shown text (the view that takes the tap: the text or a row holding it). */
    public void tap(String text) {
        tapIn(top().getWindow().getDecorView(), text);
    }

    private void tapIn(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Another phone, known to the server by its device id, marks the number with a mark type. */
    public void markedByAnotherPhone(String deviceId, String phonePrefix, String phoneNumber, int type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/tag/signPhone").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("base", "{\"device_id\":\"" + deviceId + "\"}");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"phone_prefix\":\"" + phonePrefix + "\",\"phone_number\":\"" + phoneNumber
                    + "\",\"type_list\":[" + type + "]}").getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) throw new IOException("signPhone: " + connection.getResponseCode());
        connection.disconnect();
    }

    /**
     * The display's frames for a while: the clock (and real time, which MotionLayout reads) moves
     * on a frame (16 ms) at a time and the top screen is drawn each frame, so what advances as it
     * is drawn (MotionLayout's transitions) runs as on a phone; then the app settles.
     */
    public void frames(long millis) {
        for (long elapsed = 0; elapsed < millis; elapsed += 16) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            Activity top = top();
            if (top == null || top.isFinishing()) continue;
            View root = top.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                android.graphics.Picture picture = new android.graphics.Picture();
                root.draw(picture.beginRecording(root.getWidth(), root.getHeight()));
                picture.endRecording();
            }
        }
        settle();
    }

    /** Prints and draws the top screen as it is now, and the dialog over it if one shows. */
    public void redraw() {
        Activity top = top();
        if (top != null) shown(top);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (screens && dialog != null && dialog.isShowing()) {
            View root = dialog.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("DIALOG " + texts);
            draw(root, String.format("%02d-dialog.png", shown.size()));
        }
    }

    /**
     * A SIM of the country (ISO code) on that country's network, its call-capable phone account,
     * and the phone app that places calls for tel: numbers (ACTION_CALL), as a phone has them.
     */
    public PhoneAccountHandle simCard(String id, String country) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso(country);
        shadowOf(telephony).setNetworkCountryIso(country);
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("com.android.phone",
                "com.android.services.telephony.TelephonyConnectionService"), id);
        TelecomManager telecom = (TelecomManager) app.getSystemService(Application.TELECOM_SERVICE);
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, "SIM " + id)
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION)
                .addSupportedUriScheme(PhoneAccount.SCHEME_TEL).setIsEnabled(true).build());
        otherApp(new ComponentName("com.android.server.telecom", "com.android.server.telecom.components.UserCallActivity"),
                Intent.ACTION_CALL, PhoneAccount.SCHEME_TEL);
        return handle;
    }

    /** A screen of another app that answers the action (on data of the scheme, if one is given). */
    public void otherApp(ComponentName screen, String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        try {
            otherApp(screen, filter);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void otherApp(ComponentName screen, IntentFilter filter) throws PackageManager.NameNotFoundException {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    /**
     * A finger's tap on the view: down and up at its centre, so the view is pressed while its
     * click runs; then the app settles.
     */
    public void touch(View view) {
        touch(view, 0, 0);
    }

    /** A tap on a text of the dialog shown last (a button, a row). */
    public void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog shows");
        tapIn(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Android stops one of the app's running services to free memory: the service is destroyed
     * (what it showed goes with it), and a later start makes it anew.
     */
    public void kill(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.remove(cls);
        if (controller != null) controller.destroy();
        settle();
    }

    /** The windows the app shows over other apps (system window types), in the order added. */
    public List<View> overlays() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) params).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** A finger put on the view, moved by (dx, dy) and lifted; with no move, a tap. */
    public void touch(View view, float dx, float dy) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /**
     * The posted notification's own layout (its RemoteViews) as the notification shade shows it;
     * a tap on one of its views sends the PendingIntent set on that view.
     */
    public View notificationView(int id) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Google Play services hands the app a high-priority FCM data message as it does: an ordered
     * broadcast of the message's data to the app's receiver for it (Play services holds the
     * permission that receiver asks of its sender), which has the app's messaging service started;
     * that service is then run. Returns it.
     */
    @SuppressWarnings("unchecked")
    public Service push(Map<String, String> data) throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("from", "1000000000")
                .putExtra("google.message_id", "0:" + System.currentTimeMillis());
        for (Map.Entry<String, String> entry : data.entrySet()) message.putExtra(entry.getKey(), entry.getValue());
        // Robolectric asks the sending context, the app's own here, for the permission that the
        // receiver asks of its sender
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendOrderedBroadcast(message, null);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started : shadowOf(app).getAllStartedServices()) {
                if ("com.google.firebase.MESSAGING_EVENT".equals(started.getAction()) && started.getComponent() != null) {
                    return run((Class<? extends Service>) Class.forName(started.getComponent().getClassName()));
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no messaging service started for " + data);
    }

    /**
     * Runs the jobs the app has scheduled, as the job scheduler does: each job's service is made and
     * started with the job's extras, and the job ends when the service says it has finished (or
     * after 30 s).
     */
    @SuppressWarnings("unchecked")
    public void runJobs() throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            CountDownLatch finished = new CountDownLatch(1);
            IJobCallback callback = new IJobCallback.Default() {
                @Override
                public void jobFinished(int jobId, boolean reschedule) {
                    finished.countDown();
                }
            };
            Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
            ServiceController<? extends JobService> controller = Robolectric.buildService(cls).create();
            JobParameters parameters = new JobParameters(new android.os.Binder() {
                @Override
                public android.os.IInterface queryLocalInterface(String descriptor) {
                    return callback;
                }
            }, null, job.getId(), job.getExtras(), job.getTransientExtras(), job.getClipData(), job.getClipGrantFlags(),
                    true, job.isExpedited(), job.isUserInitiated(), null, null, null);
            scheduler.cancel(job.getId());
            android.app.job.IJobService.Stub.asInterface(controller.get().onBind(new Intent().setComponent(job.getService())))
                    .startJob(parameters);
            long deadline = System.currentTimeMillis() + 30000;
            while (!finished.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            controller.destroy();
        }
        settle();
    }

    /** The phone's network comes up (a Wi-Fi connection) or goes down, and Android tells the apps. */
    public void network(boolean connected) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(connectivity).setActiveNetworkInfo(info);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        settle();
    }

    /** The phone has a back camera. */
    public Device camera() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
        return this;
    }

    /** The display makes the surfaces of the top screen's surface views, and tells their holders' callbacks. */
    public void surfaces() {
        surfaces(top().getWindow().getDecorView());
        settle();
    }

    private static void surfaces(View view) {
        if (view instanceof SurfaceView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                    ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) surfaces(group.getChildAt(i));
        }
    }

    /**
     * The camera sees the picture (dark where the matrix is set), centred on a white field: its
     * preview callback gets the frame in the preview's size and NV21 format, as a camera hands it.
     */
    public void showToCamera(Camera camera, com.google.zxing.common.BitMatrix picture) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xEB);
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        int left = (size.width - picture.getWidth()) / 2;
        int top = (size.height - picture.getHeight()) / 2;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (picture.get(x, y)) frame[(top + y) * size.width + left + x] = 0x10;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        settle();
    }

    /**
     * The phone's call state changes: Android's PHONE_STATE broadcast (RINGING, OFFHOOK or IDLE,
     * with the number) to the receivers of the app's manifest, each made anew for the broadcast as
     * Android makes a manifest receiver (Robolectric would keep one instance).
     */
    public void phoneState(String state, String number) throws Exception {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
        settle();
    }

    /** The screen locks (true) or is unlocked (false). */
    public void locked(boolean locked) {
        ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(android.app.KeyguardManager.class));
        keyguard.setKeyguardLocked(locked);
        keyguard.setInRestrictedInputMode(locked);
    }

    /**
     * A call that Telecom hands to the app's in-call service, as it does while the app is the
     * default dialer: the service that answers the InCallService intent is bound the first time
     * and given Telecom's adapter and the audio state, then the call, ringing from the number when
     * incoming, dialling it otherwise. Telecom carries out what the app asks through the adapter
     * (answer, reject, disconnect, hold, mute, audio route) and tells the service; each request is
     * kept in {@link #telecom}. Returns the call's id.
     */
    public String inCall(String number, boolean incoming) throws Exception {
        if (inCall == null) {
            Intent bind = new Intent(InCallService.SERVICE_INTERFACE).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, bind).create();
            inCall = IInCallService.Stub.asInterface(controller.get().onBind(bind));
            inCall.setInCallAdapter((IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                    new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                        request(method.getName(), args == null ? new Object[0] : args);
                        return null;
                    }));
            inCall.onCallAudioStateChanged(audio);
        }
        String id = "call-" + (++calls);
        ParcelableCall.ParcelableCallBuilder call = new ParcelableCall.ParcelableCallBuilder()
                .setId(id)
                .setState(incoming ? Call.STATE_RINGING : Call.STATE_DIALING)
                .setHandle(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null))
                .setHandlePresentation(TelecomManager.PRESENTATION_ALLOWED)
                .setCallDirection(incoming ? Call.Details.DIRECTION_INCOMING : Call.Details.DIRECTION_OUTGOING)
                .setCannedSmsResponses(new ArrayList<>())
                .setChildCallIds(new ArrayList<>())
                .setConferenceableCallIds(new ArrayList<>());
        inCalls.put(id, new TelecomCall(call, number, incoming));
        inCall.addCall(call.createParcelableCall());
        settle();
        return id;
    }

    /** The call moves to the state (Call.STATE_*), as when the other side answers or hangs up. */
    public void callState(String id, int state) throws Exception {
        update(id, state, state == Call.STATE_DISCONNECTED ? new DisconnectCause(DisconnectCause.REMOTE) : null);
        settle();
    }

    private void request(String name, Object[] args) throws Exception {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) line.append(' ').append(arg);
        telecom.add(line.toString());
        switch (name) {
            case "answerCall":
            case "unholdCall":
                update((String) args[0], Call.STATE_ACTIVE, null);
                break;
            case "holdCall":
                update((String) args[0], Call.STATE_HOLDING, null);
                break;
            case "rejectCall":
            case "rejectCallWithReason":
                update((String) args[0], Call.STATE_DISCONNECTED, new DisconnectCause(DisconnectCause.REJECTED));
                break;
            case "disconnectCall":
                update((String) args[0], Call.STATE_DISCONNECTED, new DisconnectCause(DisconnectCause.LOCAL));
                break;
            case "mute":
                audio = new CallAudioState((Boolean) args[0], audio.getRoute(), audio.getSupportedRouteMask());
                inCall.onCallAudioStateChanged(audio);
                break;
            case "setAudioRoute":
                audio = new CallAudioState(audio.isMuted(), (Integer) args[0], audio.getSupportedRouteMask());
                inCall.onCallAudioStateChanged(audio);
                break;
            default:
                break;
        }
    }

    /**
     * Telecom moves the call to the state and tells the app; a call that goes active gets its
     * connect time, and a call that ends is written to the call log first, as Telecom's call-log
     * manager does.
     */
    private void update(String id, int state, DisconnectCause cause) throws Exception {
        TelecomCall call = inCalls.get(id);
        if (call == null) return;
        if (state == Call.STATE_ACTIVE && call.answered == 0) {
            call.answered = System.currentTimeMillis();
            call.parcel.setConnectTimeMillis(call.answered);
        }
        call.parcel.setState(state);
        if (cause != null) {
            call.parcel.setDisconnectCause(cause);
            inCalls.remove(id);
            addCall(call.number, call.created, call.answered == 0 ? 0L : (System.currentTimeMillis() - call.answered) / 1000,
                    !call.incoming ? CallLog.Calls.OUTGOING_TYPE
                    : call.answered != 0 ? CallLog.Calls.INCOMING_TYPE
                    : cause.getCode() == DisconnectCause.REJECTED ? CallLog.Calls.REJECTED_TYPE : CallLog.Calls.MISSED_TYPE);
        }
        inCall.updateCall(call.parcel.createParcelableCall());
    }

    private static final class TelecomCall {
        final ParcelableCall.ParcelableCallBuilder parcel;
        final String number;
        final boolean incoming;
        final long created = System.currentTimeMillis();
        long answered;

        TelecomCall(ParcelableCall.ParcelableCallBuilder parcel, String number, boolean incoming) {
            this.parcel = parcel;
            this.number = number;
            this.incoming = incoming;
        }
    }

    /** The user makes the app the phone's default phone app (the dialer role). */
    public void defaultDialer() {
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
    }

    /**
     * The user gives the app notification access: its notification-listener service (the one that
     * answers the NotificationListenerService intent) is enabled in the settings, made and
     * connected, as Android binds it.
     */
    public void notificationAccess() throws Exception {
        Intent bind = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app.getPackageName(), info.serviceInfo.name).flattenToString());
        @SuppressWarnings("unchecked")
        Class<? extends NotificationListenerService> cls =
                (Class<? extends NotificationListenerService>) Class.forName(info.serviceInfo.name);
        listener = Robolectric.buildService(cls, bind).create().get();
        listener.onListenerConnected();
        settle();
    }

    /** Another app posts a notification, which the app's connected notification listener hears. */
    public void notificationPosted(String packageName, int id, Notification notification) {
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, id, null, 1000, 0,
                notification, android.os.Process.myUserHandle(), null, System.currentTimeMillis()));
        settle();
    }
}
