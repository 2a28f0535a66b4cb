package app.share.element.contract;

import android.os.Parcelable;

import com.hw.ycshareelement.transition.ShareElementInfo;

/**
 * Gives the views a screen shares with the screen it opens or returns to, in a fixed order.
 */
public interface ShareElementProvider {
    ShareElementInfo<Parcelable>[] getShareElements();
}
