/*
 * Tracks the app's activities in two separate ways: a static stack that callers fill and drain by
 * hand through addActivity and removeActivity, and a started-minus-stopped counter kept by
 * lifecycle callbacks once register has been called. The stack drives the finishing helpers, which
 * match activities by exact class or finish them all for exit. The counter drives
 * hasVisibleActivity.
 */
package app.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cylerix.core.utils.Logger;
import app.util2.CrashGuard;

import java.util.Stack;

public class AppManager {
    /**
     * Created lazily by addActivity. Every other method treats null as an empty stack and returns
     * early. Iteration runs oldest first.
     */
    public static Stack<Activity> activityStack;

    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so two started and one stopped
     * leaves 1.
     */
    public int activityCount; // Activity数量

    /**
     * The instance is built when getInstance first touches this class, and class initialization
     * makes that happen once even across threads.
     */
    public static class SingletonHolder {
        public static final AppManager INSTANCE = new AppManager();

        public static AppManager get() {
            return INSTANCE;
        }
    }

    public static AppManager getInstance() {
        return SingletonHolder.get();
    }

    public ActivityCallbacks lifecycleCallbacks = new ActivityCallbacks();
    /**
     * Creation does not push onto activityStack, so an activity is listed there only after an
     * explicit addActivity.
     */
    public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            CrashGuard.fixSamsungActivityLeak(activity);
        }
    }

    // 注册activity生命周期
    public void register(Application app) {
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        // There is no duplicate check: adding one activity twice gives two entries, and a single
        // removeActivity then removes only the first.
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        try {
            if (activityStack == null) {
                return;
            }
            if (activity != null) {
                activityStack.remove(activity);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据Class结束指定的Activity
     */
    public void finishActivityByClass(Class<?> cls) {
        if (activityStack == null) {
            return;
        }
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                // The loop returns right after the first match because finishActivity removes from
                // the stack being iterated, and continuing would throw
                // ConcurrentModificationException. Only the oldest activity of exactly this class
                // is finished, and subclasses do not match.
                finishActivity(activity);
                return;
            }
        }
    }

    /**
     * 判断堆栈里有无指定Class的Activity
     */
    public boolean hasActivityOfClass(Class<?> cls) {
        if (activityStack == null) {
            return false;
        }

        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 结束指定Class的所有Activity（除传入的Activity外）
     */
    public void finishOtherActivities(Class<?> clazz, Activity except) {
        try {
            if (activityStack == null) {
                return;
            }

            // Iterates an array copy. Matches are finished but stay in the stack until
            // removeActivity runs for them.
            for (Activity activity : activityStack.toArray(new Activity[activityStack.size()])) {
                if (activity != null
                        && activity != except
                        && activity.getClass().equals(clazz)) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeActivity(Activity activity) {
        if (activityStack == null) return;

        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * Leaves the app: finishes every tracked activity and the given one. The process and its
     * services keep running.
     */
    public static void exit(Context context) {
        getInstance().finishAllActivities();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void exitApp(Context context) {
        exit(context);
    }

    /**
     * Shows the home screen, then leaves the app as exit does.
     */
    public static void exitToHome(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the home screen start even when context is not an Activity.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
        exit(context);
    }

    private void finishAllActivities() {
        if (activityStack == null) {
            return;
        }
        // Finishes from an array copy, then clears the whole stack in one step, whatever it held.
        for (Activity activity : activityStack.toArray(new Activity[activityStack.size()])) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * @return 有无可见的Activity
     */
    public boolean hasVisibleActivity() {
        Logger.log("ViewManager activityCount " + activityCount);
        // Stays false if register was never called.
        return activityCount > 0;
    }
}
