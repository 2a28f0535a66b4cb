/*
 * Lets callback wrappers be tracked while a result is pending and removed once they are served.
 */
package com.cylerix.core.api.core.module.recycler;

public interface IApiRecycler {
    void register(SoftApiCallback softApiCallback);

    void unregister(SoftApiCallback softApiCallback);
}
