package com.cylerix.core.dao.helper;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.cylerix.core.utils.Logger;

/**
 * Corruption handler of the call and system databases: logs the corrupt file, then lets the
 * platform's default handler delete it so that the next open creates it again.
 */
public class LinkDatabaseErrorHandler implements DatabaseErrorHandler {

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        Logger.log("LinkDatabaseErrorHandler", "onCorruption : " + dbObj.getPath());
        new DefaultDatabaseErrorHandler().onCorruption(dbObj);
    }
}
