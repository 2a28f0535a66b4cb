package app.suite.call.ui.home;

import android.app.Activity;
import android.os.Parcelable;

import com.cylerix.android.dearcall.R;
import com.hw.ycshareelement.transition.ShareElementInfo;

import app.share.element.contract.ShareElementProvider;

/**
 * The main screen's side of the search transition: its search bar is the view shared with the
 * search screen.
 */
public class SearchContactListener implements ShareElementProvider {

    private final Activity activity;

    public SearchContactListener(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ShareElementInfo<Parcelable>[] getShareElements() {
        return new ShareElementInfo[]{new ShareElementInfo<Parcelable>(activity.findViewById(R.id.searchBar), null)};
    }
}
