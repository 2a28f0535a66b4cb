package shared.app.call.ui.router;

import android.app.Activity;
import android.os.Bundle;

import com.cylerix.dearcall.ui.main.MainActivity;

/**
 * Opens the screen a deep link names. Pages are numbered as MainActivity's local routes (100 the
 * dial pad, 300 and 400 the block tab, 700 the contacts, 800 the settings, ...), so the page is
 * handed to MainActivity as its local_router_type; a page of 0 or less (none, or not a number)
 * just opens the main screen. The local routes take no parameters, so param1 and param2 are not
 * used.
 */
public class DeepLinkRouter {

    public static void route(Activity activity, int page, String param1, String param2) {
        Bundle bundle = new Bundle();
        if (page > 0) {
            bundle.putInt("local_router_type", page);
        }
        MainActivity.startMainActivityWithExtras(activity, bundle);
    }
}
