/*
 * Tracks the live SoftApiCallback wrappers so a whole group can be cut off at once. wrap registers
 * each wrapper, detach unregisters it, and releaseAll invalidates every remaining one and empties
 * the map.
 */
package com.cylerix.core.api.core.module.recycler;

import androidx.collection.ArrayMap;

import java.util.Iterator;

public class DefaultApiRecycler implements IApiRecycler {
    public volatile ArrayMap<SoftApiCallback, SoftApiCallback> callbacks;

    public void register(SoftApiCallback softApiCallback) {
        // Double-checked lazy creation; the field is volatile, so a thread that sees it non-null
        // also sees the fully built map.
        if (this.callbacks == null) {
            synchronized (this) {
                if (this.callbacks == null) {
                    this.callbacks = new ArrayMap<>();
                }
            }
        }
        // ArrayMap is not thread-safe, so every access locks on the map itself.
        synchronized (this.callbacks) {
            this.callbacks.put(softApiCallback, softApiCallback);
        }
    }

    public void unregister(SoftApiCallback softApiCallback) {
        if (this.callbacks != null) {
            synchronized (this.callbacks) {
                this.callbacks.remove(softApiCallback);
            }
        }
    }

    public void releaseAll() {
        if (this.callbacks != null) {
            synchronized (this.callbacks) {
                Iterator it = this.callbacks.values().iterator();
                // invalidate is used rather than detach because detach would call unregister and
                // remove entries from the map while it is being iterated.
                while (it.hasNext()) {
                    ((SoftApiCallback) it.next()).invalidate();
                }
                this.callbacks.clear();
            }
        }
    }
}
