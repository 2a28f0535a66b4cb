// Stand-in for the YcShareElement library's shared-element entry, written from its callers.
package com.hw.ycshareelement.transition;

import android.os.Parcelable;
import android.view.View;

/**
 * One view that takes part in an activity shared-element transition, with optional data.
 */
public class ShareElementInfo<T extends Parcelable> {
    public final View view;
    public final T data;

    public ShareElementInfo(View view, T data) {
        this.view = view;
        this.data = data;
    }
}
