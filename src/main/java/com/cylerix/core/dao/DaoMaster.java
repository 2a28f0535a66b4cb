/*
 * Supplies the schema version and the SQLiteOpenHelper hooks for this database: OpenHelper passes
 * SCHEMA_VERSION to the platform helper, which calls onCreate for a new database and onUpgrade
 * when the stored version is older. DevOpenHelper logs version changes and hands upgrades to
 * DbUpdateHelper.upgradeUserDb.
 */
package com.cylerix.core.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.core.dao.helper.DbUpdateHelper;
import com.cylerix.core.dao.helper.UpdateDbUser;

import com.cylerix.core.utils.Logger;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Grows by one for each entry in UpdateDbUser.SQL; with three entries the version is 4, and
     * adding an entry makes existing databases run onUpgrade.
     */
    public static final int SCHEMA_VERSION = UpdateDbUser.SQL.length + 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
    }

    protected DaoMaster() {
        super(null, 0);
    }

    public DaoSession newSession() {
        return new DaoSession();
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession();
    }

    public static class DevOpenHelper extends OpenHelper {

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
            Logger.d("DaoMaster: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d("DaoMaster: Upgrading from version " + oldVersion + " to " + newVersion);
            // This runs inside the transaction SQLiteOpenHelper opens for upgrades, so a thrown
            // exception leaves the stored version as it was.
            DbUpdateHelper.upgradeUserDb(db, oldVersion, newVersion);
        }
    }

    public abstract static class OpenHelper extends SQLiteOpenHelper {

        protected OpenHelper() {
            super((Context) null, (String) null, SCHEMA_VERSION, new SQLiteDatabase.OpenParams.Builder().build());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.info("DaoMaster: version = " + SCHEMA_VERSION);
            createAllTables(new StandardDatabase(db), true);
        }
    }

}
