package com.cylerix.core.module.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holder of the user database, made by DbModule beside CallDB from the system database and the
 * context. The user database (DaoMaster) has no tables yet, so nothing is opened.
 */
public class UserDB {
    public Context context;
    public SQLiteDatabase baseDatabase;

    public UserDB(SQLiteDatabase baseDatabase, Context context) {
        this.baseDatabase = baseDatabase;
        this.context = context;
    }
}
