/*
 * Runs recurring background work on each heartbeat tick: a mark refresh and sync limited to a
 * configured interval, starting the permanent service while the device is unlocked, retrying the
 * push token upload and reporting daily usage events. start builds a HeartbeatTask with this
 * object as listener and posts the first tick at once. Each onExecute then calls trigger in its
 * finally block, which posts the next tick after the interval. The loop ends once stop clears the
 * task's handler and runnable, because later triggers then post nothing.
 */
package app.heartbeat;

import android.app.KeyguardManager;
import android.content.Context;

import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.push.PushHelper;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.ConfigUtil;
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService;

import com.cylerix.core.agent.LaunchEvent;
import app.notify.NotificationHelper;
import app.telephony.PhoneCallUtils;
import app.tracking.agent.Agent;
import app.util2.DateFormats;
import app.permission.AccessibilityUtils;
import com.cylerix.core.utils.Logger;

public class HeartbeatBusiness implements HeartbeatTask.TaskListener {
    public HeartbeatTask task;
    public KeyguardManager keyguardManager;

    /**
     * Stops any running task first so an old loop does not keep ticking beside the new one;
     * marginTime is in seconds, and 0 or less falls back to the task's two-minute default in
     * schedule.
     */
    public void start(int marginTime) {
        Logger.log("HeartBusiness", "start margin time " + marginTime);
        if (this.task != null) {
            this.task.stop();
        }
        this.task = new HeartbeatTask();
        this.task.setListener(this);
        this.task.start(marginTime);
        this.task.schedule();
    }

    public void stop() {
        if (this.task != null) {
            Logger.log("HeartBusiness", "destroyTask");
            this.task.stop();
        }
    }

    @Override // app.heartbeat.HeartbeatTask.TaskListener
    public void onExecute(HeartbeatTask task) {
        Logger.log("HeartBusiness", "executeTask");
        try {
            ConfigUtil configMng = ConfigMng.getInstance();
            // The stored time is 0 before the first sync, so the first tick syncs; with
            // syncsignphoneHeartbeat set to 3600, later ticks sync only once 3,600,000 ms have
            // passed since the stored time.
            long lastTime = configMng.getLong(HeartbeatBusiness.class.getName() + "_LAST_TIME", 0L);
            if (System.currentTimeMillis() - lastTime >= ConfigService.getInstance().getToolsModule().getConfig().syncsignphoneHeartbeat * 1000) {
                CoreService.getInstance().getCallModule().getMarkRepository().refreshMarksAndSync(true, null, true);
                configMng.putLong(HeartbeatBusiness.class.getName() + "_LAST_TIME", System.currentTimeMillis());
                configMng.commitChanges();
            }
            // The KeyguardManager is looked up once and cached for later ticks.
            if (this.keyguardManager == null) {
                this.keyguardManager = (KeyguardManager) CoreService.getInstance().getContext().getSystemService(Context.KEYGUARD_SERVICE);
            }
            if (!this.keyguardManager.isKeyguardLocked()) {
                PermanentService.startIfEnabled(CoreService.getInstance().getContext());
            }
            PushHelper.getInstance(CoreService.getInstance().getContext()).retryTokenUpload();
            reportUserEvents();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Posts the next tick, whether or not a step above threw.
            task.trigger();
        }
    }

    /**
     * Sends a launch event on every call, and at most once per day for users flagged as new, one
     * event per enabled feature. The stored time is written only inside that branch, so it
     * advances only on days when the events were sent. Any exception is caught here so it cannot
     * reach onExecute's own handling.
     */
    public final void reportUserEvents() {
        try {
            Agent.getInstance().onEvent(LaunchEvent.create(CoreService.getInstance().getContext()));
            long oldTime = ConfigMng.getInstance().getLong("A60000012", 0L);
            boolean isNewUser = ConfigMng.getInstance().getBoolean("key_is_complete_new_user", false);
            if (DateFormats.daysBetween(System.currentTimeMillis(), oldTime) >= 1 && isNewUser) {
                if (AccessibilityUtils.isServiceEnabled(CoreService.getInstance().getContext())) {
                    Agent.getInstance().onEvent("A60000012");
                }
                if (PhoneCallUtils.isDefaultDialer(CoreService.getInstance().getContext())) {
                    Agent.getInstance().onEvent("A60000013");
                }
                if (NotificationHelper.areNotificationsEnabled(CoreService.getInstance().getContext()) && ConfigService.getInstance().getSettingModule().isShowPermanentNotice()) {
                    Agent.getInstance().onEvent("A70000002");
                }
                if (AccessibilityUtils.isServiceEnabled(CoreService.getInstance().getContext()) && ConfigService.getInstance().getSettingModule().isShowPermanentWindow()) {
                    Agent.getInstance().onEvent("A70000001");
                }
                ConfigMng.getInstance().putLong("A60000012", System.currentTimeMillis());
                ConfigMng.getInstance().commitChanges();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
