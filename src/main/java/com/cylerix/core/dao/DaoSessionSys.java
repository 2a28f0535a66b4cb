/*
 * Builds a session over the system database from a DaoMasterSys's config map. It clones and scopes
 * the three account DAO configs, builds a DAO on each clone, and registers each DAO under its
 * entity class for the inherited generic operations. Unlike the call session, it offers no method
 * to clear its caches.
 */
package com.cylerix.core.dao;

import com.cylerix.core.dao.model.AccountHelpInfo;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.dao.model.AccountSetting;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSessionSys extends AbstractDaoSession {

    public final DaoConfig accountInfoDaoClone;
    public final DaoConfig accountHelpInfoDaoClone;
    public final DaoConfig accountSettingDaoClone;

    public final AccountInfoDao accountInfoDao;
    public final AccountHelpInfoDao accountHelpInfoDao;
    public final AccountSettingDao accountSettingDao;

    public DaoSessionSys(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the master's config shared and unchanged; a DAO missing from the map
        // makes get return null and clone throw.
        accountInfoDaoClone = daoConfigMap.get(AccountInfoDao.class).clone();
        accountInfoDaoClone.initIdentityScope(type);

        accountHelpInfoDaoClone = daoConfigMap.get(AccountHelpInfoDao.class).clone();
        accountHelpInfoDaoClone.initIdentityScope(type);

        accountSettingDaoClone = daoConfigMap.get(AccountSettingDao.class).clone();
        accountSettingDaoClone.initIdentityScope(type);

        // Every clone is scoped before any DAO is created, since a DAO keeps the config it is
        // given.
        accountInfoDao = new AccountInfoDao(accountInfoDaoClone, this);
        accountHelpInfoDao = new AccountHelpInfoDao(accountHelpInfoDaoClone, this);
        accountSettingDao = new AccountSettingDao(accountSettingDaoClone, this);

        // Lets AbstractDaoSession pick the right DAO from an entity object's class.
        registerDao(AccountInfo.class, accountInfoDao);
        registerDao(AccountHelpInfo.class, accountHelpInfoDao);
        registerDao(AccountSetting.class, accountSettingDao);
    }

    public AccountInfoDao getAccountInfoDao() {
        return accountInfoDao;
    }

    public AccountSettingDao getAccountSettingDao() {
        return accountSettingDao;
    }

    public AccountHelpInfoDao getAccountHelpInfoDao() {
        return accountHelpInfoDao;
    }

    @Override
    public <T> void registerDao(Class<T> aClass, AbstractDao<T, ?> daoDao) {
        super.registerDao(aClass, daoDao);
    }
}
