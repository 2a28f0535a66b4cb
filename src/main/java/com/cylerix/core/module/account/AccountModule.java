/*
 * Keeps the logged-in account in memory and in the system database, which DbModule supplies. An
 * account is one AccountInfo row plus an AccountHelpInfo row that holds its session key and a
 * last-login flag. loadAccountInfo finds the row flagged 1 and loads its AccountInfo. Every write
 * sets dirty, so the next read reloads from the database. initAccount stores a new login from the
 * config response. clearUser and logout remove session keys, and only clearUser also ends the
 * last-login mark.
 */
package com.cylerix.core.module.account;

import android.text.TextUtils;

import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.api.entities.ConfigEntities;
import com.cylerix.core.dao.AccountHelpInfoDao;
import com.cylerix.core.dao.AccountInfoDao;
import com.cylerix.core.dao.DaoSessionSys;
import com.cylerix.core.dao.model.AccountHelpInfo;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.utils.ConfigUserMng;

import app.common.util.AppsFlyerConfig;
import com.cylerix.core.utils.Logger;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import org.acra.ACRA;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

// 账号模块
public class AccountModule extends CoreServiceModule {
    /**
     * Cached current account, or null when no stored row is flagged as last login; it is refreshed
     * by loadAccountInfo when null or dirty.
     */
    public AccountInfo accountInfo;

    /**
     * A null config or a config without a user changes nothing.
     */
    public void initAccount(ConfigEntities configEntities) {
        if (null == configEntities || configEntities.user == null) {
            return;
        }

        AccountInfo accountInfo = getAccountInfo();

        AccountHelpInfo accountHelpInfo = null;
        // Example: stored user 7 and config user 8 give a fresh AccountInfo and AccountHelpInfo; a
        // config for user 7 again reuses the stored help row, so its account name is kept.
        if (null == accountInfo || !Long.valueOf(configEntities.user.id).equals(accountInfo.getUserId())) {
            accountInfo = new AccountInfo();
        } else {
            accountHelpInfo = accountInfo.getAccountHelpInfo();
        }
        // Runs before the new token is set, so clearing every stored session key cannot wipe the
        // token written just below.
        clearSessionKeys(configEntities.user.id);
        accountInfo.setUserId(configEntities.user.id);
        if (null == accountHelpInfo) {
            accountHelpInfo = new AccountHelpInfo();
        }
        // An empty token is still stored; it only triggers an analytics event.
        if (TextUtils.isEmpty(configEntities.token)) {
            FirebaseAnalyticsHelper.onEvent(getAppContext(), "init_success_token_null");
        }
        accountHelpInfo.setUserId(configEntities.user.id);
        accountHelpInfo.setSessionKey(configEntities.token);
        accountHelpInfo.setIRegType(configEntities.user.accountType);
        // Flag 1 is the marker queryLastAccountHelpInfo searches for.
        accountHelpInfo.setIsLastLogin(1);
        accountInfo.setAccountHelpInfo(accountHelpInfo);
        this.accountInfo = accountInfo;
        // The help row is saved before the account row. Any exception is swallowed, so the
        // in-memory account set above stays even if nothing was persisted.
        try {
            getAccountHelpInfoDao().insertOrReplace(accountHelpInfo);
            getAccountInfoDao().insertOrReplace(accountInfo);
        } catch (Exception e) {

        }

    }

    /**
     * Empty input, or no logged-in account, makes this a no-op.
     */
    public void updateNickName(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return;
        }
        AccountInfo accountInfo = getAccountInfo();
        if (null == accountInfo) {
            return;
        }
        accountInfo.setNickName(nickName);
        getAccountInfoDao().insertOrReplace(accountInfo);
        // The cache is already edited in place; dirty makes the next read reload from the database
        // anyway.
        dirty = true;
    }

    public void updatePendingEmail(String pendingEmail) {
        if (TextUtils.isEmpty(pendingEmail)) {
            return;
        }
        AccountInfo accountInfo = getAccountInfo();
        if (null == accountInfo) {
            return;
        }
        // The pending email is written only when it equals the bound email; any other value is
        // ignored.
        if (pendingEmail.equals(accountInfo.getBindEmail())) {
            accountInfo.setPendingEmail(pendingEmail);
            getAccountInfoDao().insertOrReplace(accountInfo);
            dirty = true;
        }
    }

    public void bindEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        AccountInfo accountInfo = getAccountInfo();
        if (null == accountInfo) {
            return;
        }
        // Binding sets both fields to the same address, so no change is left pending.
        accountInfo.setPendingEmail(email);
        accountInfo.setBindEmail(email);
        getAccountInfoDao().insertOrReplace(accountInfo);
        dirty = true;
    }

    /**
     * Stores the account name (the name the user signs in with) on the current account.
     */
    public void updateAccount(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        AccountInfo accountInfo = getAccountInfo();
        if (null == accountInfo || null == accountInfo.getAccountHelpInfo()) {
            return;
        }
        AccountHelpInfo accountHelpInfo = accountInfo.getAccountHelpInfo();
        accountHelpInfo.setAccountName(accountName);
        // The account name lives on the help row, so that row is saved rather than the AccountInfo
        // row.
        getAccountHelpInfoDao().insertOrReplace(accountHelpInfo);
        dirty = true;
    }

    /**
     * Ends the current login: every account marked as last login loses that mark and its session
     * key, so no user is logged in afterwards. The account rows stay.
     */
    public void clearUser() {
        AccountHelpInfoDao accountHelpInfoDao = getAccountHelpInfoDao();
        if (null == accountHelpInfoDao) {
            return;
        }
        List<AccountHelpInfo> lastLogins = accountHelpInfoDao.queryBuilder()
                .where(AccountHelpInfoDao.Properties.IsLastLogin.eq(1)).list();
        for (AccountHelpInfo accountHelpInfo : lastLogins) {
            accountHelpInfo.setIsLastLogin(0);
            accountHelpInfo.setSessionKey(null);
        }
        // All changed rows are written in one transaction. The next getAccountInfo then finds no
        // flagged row and returns null.
        accountHelpInfoDao.updateInTx(lastLogins);
        accountInfo = null;
        dirty = true;
        ConfigUserMng.clearInstance();
    }

    /**
     * The server no longer accepts the session: the token is marked invalid until the next login.
     */
    public void onSessionInvalid() {
        getService().getLoginModule().markTokenInvalid(true);
    }

    /**
     * The config (login) request failed; the stored account stays as it is.
     */
    public void onConfigFailed() {
        Logger.info("AccountModule", "config failed, user " + getUserId());
    }

    /**
     * Only session keys are cleared. The last-login flag stays, so getAccountInfo still returns
     * this account afterwards.
     */
    public void logout() {
        clearSessionKeys(null);
    }

    /**
     * Returns null and reports to ACRA when the system session is missing, so callers here check
     * for null.
     */
    public final AccountHelpInfoDao getAccountHelpInfoDao() {
        DaoSessionSys daoSessionSys = getService().getDbModule().getSysDaoSession();
        if (null == daoSessionSys) {
            ACRA.getErrorReporter().handleException(new Exception("AccountHelpInfoDao daoSessionSys = null"), AppsFlyerConfig.DEBUG);
            return null;
        }
        return daoSessionSys.getAccountHelpInfoDao();
    }

    public final AccountInfoDao getAccountInfoDao() {
        return getService().getDbModule().getSysDaoSession().getAccountInfoDao();
    }

    /**
     * Looks up the row with the last-login flag set to 1. It returns null when the DAO or its
     * database is missing, or when no row matches. greenDAO's unique() throws if more than one row
     * is flagged.
     */
    public final AccountHelpInfo queryLastAccountHelpInfo() {
        WhereCondition condition = AccountHelpInfoDao.Properties.IsLastLogin.eq(1);
        AbstractDao dao = getAccountHelpInfoDao();
        if (null == dao) {
            Logger.debug("AccountModule getCurrAccountHelper accountHelpInfoDao = null");
            return null;
        }
        if (null == dao.getDatabase()) {
            Logger.debug("AccountModule AccountHelperDatabase = null");
            return null;
        }
        QueryBuilder builder = dao.queryBuilder();
        builder.where(condition);
        return (AccountHelpInfo) builder.build().unique();
    }

    public AccountInfo getAccountInfo() {
        loadAccountInfo();
        return accountInfo;
    }

    /**
     * Set by every write in this class and reset by loadAccountInfo after a reload attempt.
     */
    public boolean dirty = false;

    /**
     * Returns 0 when no account is logged in or the account has no help row. CallDB then opens the
     * database folder named 0.
     */
    public long getUserId() {
        loadAccountInfo();
        AccountHelpInfo accountHelpInfo = null;
        if (null != accountInfo) {
            accountHelpInfo = accountInfo.getAccountHelpInfo();
        }
        return null == accountHelpInfo ? 0 : accountHelpInfo.getUserId();
    }

    public final void loadAccountInfo() {
        try {
            // Example: the cache is null and a row is flagged with user 42, so AccountInfo 42 is
            // loaded. A flagged row with user id 0 leaves the cached value unchanged.
            if (null == accountInfo || dirty) {
                AccountHelpInfo accountHelpInfo = queryLastAccountHelpInfo();
                if (null == accountHelpInfo || 0 >= accountHelpInfo.getIsLastLogin()) {
                    accountInfo = null;
                } else {
                    long userId = accountHelpInfo.getUserId();
                    if (0 != userId) {
                        accountInfo = getAccountInfoDao().load(userId);
                    }
                }
            }
            // Inside the try, so a failed query leaves dirty set and the next call tries again.
            dirty = false;
        } catch (Throwable e) {
            Logger.debug(e.getMessage());
        }
    }

    public void updateHeadImgUrl(String headImgUrl) {
        if (TextUtils.isEmpty(headImgUrl)) {
            return;
        }
        AccountInfo accountInfo = getAccountInfo();
        if (null == accountInfo) {
            return;
        }
        // The one URL is stored for all three image sizes.
        accountInfo.setSmallHeadImgUrl(headImgUrl);
        accountInfo.setBigHeadImgUrl(headImgUrl);
        accountInfo.setOrgHeadImgUrl(headImgUrl);
        getAccountInfoDao().insertOrReplace(accountInfo);
        dirty = true;
    }

    /**
     * Every stored help row loses its session key, whatever the argument; each row is written in
     * its own transaction.
     */
    public void clearSessionKeys(Long userId) {
        ConfigUserMng.clearInstance();
        AccountHelpInfoDao accountHelpInfoDao = getAccountHelpInfoDao();
        if (null == accountHelpInfoDao) {
            return;
        }
        List<AccountHelpInfo> accountHelpInfos = accountHelpInfoDao.loadAll();
        if (null != accountHelpInfos) {
            for (AccountHelpInfo accountHelpInfo : accountHelpInfos) {
                accountHelpInfo.setSessionKey(null);
                accountHelpInfoDao.insertOrReplaceInTx(accountHelpInfo);
            }
            // Only set when loadAll returned a list.
            dirty = true;
        }
    }

    /**
     * Updates the nickname after a server request. The caller sets nickName, accountModule and
     * optionally callback before the request runs. transfer stores the name locally and passes the
     * response on unchanged. onResponse then reports a null result to callback after the base
     * handling.
     */
    public static class NickNameCallback extends TransferNotRetResponseCallback<JsonObject>{
        @Override
        public BaseData<JsonObject> transfer(int actionId, String tag, int statusCode, BaseData<JsonObject> response) {

            accountModule.updateNickName(nickName);
            return response;
        }

        @Override
        public void onResponse(int actionId, String tag, int statusCode, BaseData<JsonObject> response) {
            super.onResponse(actionId, tag, statusCode, response);
            if (null != callback) {
                callback.onResult(actionId, null);
            }
        }

        public String nickName;
        public ApiCallback callback;
        public AccountModule accountModule;
    }
}
