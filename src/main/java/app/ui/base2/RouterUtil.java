package app.ui.base2;

import android.content.Context;

/**
 * Entry point for local routes (the local_router_type extra). MainActivity handles the known
 * types 100 to 800 itself and asks here first; no other route is defined, so every type is
 * handed back.
 */
public class RouterUtil {

    public static void init() {
    }

    /**
     * Returns true when the route was handled here, so the caller skips its own handling.
     */
    public static boolean handleRoute(Context context, int type) {
        return false;
    }
}
