/*
 * Empty greenDAO session with no database; constructible only by subclasses or the package.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDaoSession;

public class DaoSession extends AbstractDaoSession {
    protected DaoSession() {
        super(null);
    }
}
