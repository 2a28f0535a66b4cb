/*
 * Long-running service that starts a heartbeat with argument 120 when the user is logged in and
 * starts it again on each login event. It also watches screen state and restarts PermanentService
 * when the user unlocks the device. Commands arrive as intent actions through onStartCommand.
 * Listeners registered with core modules are recorded in listenerPairs so onDestroy can detach
 * them, and onDestroy also stops the heartbeat and unregisters the screen receiver.
 */
package com.cylerix.dearcall.service;

import android.content.Context;
import android.content.Intent;

import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.BaseBuss;
import com.cylerix.core.module.listener.LoginJniListener;
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService;

import bolts.Task;
import app.heartbeat.HeartbeatBusiness;
import app.screen.ScreenStateListener;
import app.screen.ScreenStateReceiver;
import app.permission.AccessibilityUtils;
import com.foundation.android.app.service.CompatService;
import com.cylerix.core.utils.Logger;

import java.util.ArrayList;

public class BusinessService extends CompatService {


    //listeners
    public ArrayList<ArrayList<Object>> listenerPairs;

    /**
     * Created eagerly; startHeart creates a new one only when this field is null.
     */
    public HeartbeatBusiness heartController = new HeartbeatBusiness();
    public ScreenStateReceiver screenStatusController;

    @Override
    public void onCreate() {
        super.onCreate();
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindListeners();
        if (null != heartController) {
            heartController.stop();
        }
        if (null != screenStatusController) {
            screenStatusController.unregister();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips action handling and the screen receiver setup.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        String action = intent.getAction();
        if ("action_start_heart".equals(action)) {
            startHeart();
        } else if ("action_stop_heart".equals(action)) {
            if (null != heartController) {
                heartController.stop();
            }
        } else if ("action_float_set".equals(action)) {
            AccessibilityUtils.launch(this);
        }
        // Runs for every non-null intent, including unknown actions. The receiver is built only
        // once because initScreenStatusController returns early when it already exists.
        initScreenStatusController();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts this service with the start-heartbeat action, so onStartCommand calls startHeart.
     */
    public static void startService(Context context) {
        Intent it = new Intent(context, BusinessService.class);
        it.setAction("action_start_heart");
        CompatService.start(context, it);
    }


    //绑定需要的监听器
    public final void initListeners() {
        // Replaces any earlier list, so only pairs bound after this call are tracked.
        listenerPairs = new ArrayList<>();
        bindListener(CoreService.getInstance().getLoginModule(), loginListener);
    }


    public final void startHeart() {
        // When the user is not logged in, no heartbeat starts; loginListener calls startHeart
        // again after a later login.
        if (!CoreService.getInstance().getLoginModule().isLoggedIn()) {
            return;
        }
        if (heartController == null) {
            heartController = new HeartbeatBusiness();
        }
        heartController.start(120);
    }

    //取消监听器
    public final void unbindListeners() {
        // Null when initListeners has not run, so there is nothing to unbind.
        if (listenerPairs == null) {
            return;
        }
        int size = listenerPairs.size();
        for (int i = 0; i < size; i++) {
            ArrayList<Object> pair = listenerPairs.get(i);
            ((BaseBuss) pair.get(0)).unbindListener((BussJNIListener) pair.get(1));
        }
    }


    public LoginJniListener loginListener = new LoginJniListener() {
        @Override
        public void onLogin() {
            onLoginSuccess(BusinessService.this);
        }

    };

    /**
     * Reached from loginListener on each login event.
     */
    public static void onLoginSuccess(BusinessService businessService) {
        businessService.startHeart();
    }


    public final void initScreenStatusController() {
        if (screenStatusController != null) {
            return;
        }
        screenStatusController = new ScreenStateReceiver(this);
        screenStatusController.setListener(new ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Logger.i("initScreenStatusController onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Logger.i("initScreenStatusController onScreenOff");
            }

            @Override
            public void onUserPresent() {
                Logger.i("initScreenStatusController userPresent");
                // PermanentService is stopped at once and started again 500 ms later;
                // startIfEnabled decides whether it actually comes back.
                PermanentService.stop(BusinessService.this);
                Task.delay(500L).continueWith(task -> {
                    Logger.i("initScreenStatusController userPresent");
                    PermanentService.startIfEnabled(BusinessService.this);
                    return null;
                });
            }
        });
        screenStatusController.register();
    }


    /**
     * Requires initListeners to have created listenerPairs first. The pair is recorded so
     * unbindListeners can later remove the listener from the same module.
     */
    public final void bindListener(BaseBuss buss, BussJNIListener listener) {
        ArrayList<Object> pair = new ArrayList<>(2);
        pair.add(buss);
        pair.add(listener);
        listenerPairs.add(pair);
        buss.addListener(listener);
    }
}
