/*
 * Static helpers that start activities from an Activity or a Fragment and lead back to the main
 * screen. If AppManager already holds a MainActivity, the caller just finishes. Otherwise
 * MainActivity is restarted from the caller.
 */
package app.telephony;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cylerix.dearcall.ui.main.MainActivity;

import app.ui.base.AppManager;

import com.cylerix.core.utils.Logger;

public class ActivityNavigator {
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void navigateToMain(Activity activity){
        Logger.log("gotoMainActivity");
        if(!AppManager.getInstance().hasActivityOfClass(MainActivity.class)){
            MainActivity.restartMainActivity(activity);
        } else {
            activity.finish();
        }
    }

}
