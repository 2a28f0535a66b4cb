/*
 * Holds one account row plus two relations that are loaded lazily and keyed by userId: a single
 * AccountHelpInfo and a list of AccountSetting. __setDaoSession must be called before update,
 * refresh, delete or either relation getter, because they all pass through __throwIfDetached and
 * use the session's DAOs. Nullable numeric fields are stored as given but read through getters
 * that turn null into zero. The relation caches are guarded by synchronizing on this object, while
 * the database loads themselves run outside the lock.
 */
package com.cylerix.core.dao.model;

import com.cylerix.core.dao.AccountInfoDao;
import com.cylerix.core.dao.DaoSessionSys;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class AccountInfo {

    /** Used to resolve relations */
    public transient DaoSessionSys daoSession;

    /** Used for active entity operations. */
    public transient AccountInfoDao myDao;

    /**
     * Key for both relations: getAccountHelpInfo loads by it and getAccountSettingList queries by
     * it. Unlike the other numeric fields, its getter returns null unchanged.
     */
    public Long userId;
    public Long _id;
    public String pcLinkId;
    public String nickName;
    public String bindMobile;
    public String bindEmail;
    public Long status;
    public Integer sex;
    public Integer birthYear;
    public Integer birthMonth;
    public Integer birthDay;
    public Long age;
    public String country;
    public String province;
    public String city;
    public String smallHeadImgUrl;
    public String bigHeadImgUrl;
    public String orgHeadImgUrl;
    public String pcVKUid;
    public String fBUserID;
    public String pcGoogleId;
    public String PendingEmail;
    public String pyInitial;
    public String quanPin;
    public Long lastModifyTime;
    public Long iIdentityFlag;

    /**
     * Cached to-one target, valid only while accountHelpInfo__resolvedKey equals userId.
     */
    public AccountHelpInfo accountHelpInfo;
    /**
     * The userId value that the cached accountHelpInfo was loaded or set for. Null means not yet
     * resolved, which forces a load on the next get.
     */
    public transient Long accountHelpInfo__resolvedKey;

    /**
     * Cached to-many result; null means not yet queried.
     */
    public List<AccountSetting> accountSettingList;

    public AccountInfo() {
    }

    /**
     * Leaves every other field null, and the entity stays detached until __setDaoSession is
     * called.
     */
    public AccountInfo(Long userId) {
        this.userId = userId;
    }

    /**
     * Assigns all column values as given, nulls included; the session, the DAO and both relation
     * caches stay unset.
     */
    public AccountInfo(Long userId, Long _id, String pcLinkId, String nickName, String bindMobile, String bindEmail, Long status, Integer sex, Integer birthYear, Integer birthMonth, Integer birthDay, Long age, String country, String province, String city, String smallHeadImgUrl, String bigHeadImgUrl, String orgHeadImgUrl, String pcVKUid, String fBUserID, String pcGoogleId, String PendingEmail, String pyInitial, String quanPin, Long lastModifyTime, Long iIdentityFlag) {
        this.userId = userId;
        this._id = _id;
        this.pcLinkId = pcLinkId;
        this.nickName = nickName;
        this.bindMobile = bindMobile;
        this.bindEmail = bindEmail;
        this.status = status;
        this.sex = sex;
        this.birthYear = birthYear;
        this.birthMonth = birthMonth;
        this.birthDay = birthDay;
        this.age = age;
        this.country = country;
        this.province = province;
        this.city = city;
        this.smallHeadImgUrl = smallHeadImgUrl;
        this.bigHeadImgUrl = bigHeadImgUrl;
        this.orgHeadImgUrl = orgHeadImgUrl;
        this.pcVKUid = pcVKUid;
        this.fBUserID = fBUserID;
        this.pcGoogleId = pcGoogleId;
        this.PendingEmail = PendingEmail;
        this.pyInitial = pyInitial;
        this.quanPin = quanPin;
        this.lastModifyTime = lastModifyTime;
        this.iIdentityFlag = iIdentityFlag;
    }

    /**
     * Passing null detaches the entity, after which update, refresh, delete and the relation
     * getters throw DaoException.
     */
    public void __setDaoSession(DaoSessionSys daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAccountInfoDao() : null;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Null reads as 0, so this getter cannot tell an unset _id from a stored 0, while the field
     * itself stays null. The same null-to-zero rule applies to status, sex, the three birth
     * fields, age, lastModifyTime and iIdentityFlag.
     */
    public Long get_id() {
        return _id == null ? Long.valueOf(0L) : _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getPcLinkId() {
        return pcLinkId;
    }

    public void setPcLinkId(String pcLinkId) {
        this.pcLinkId = pcLinkId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public Long getStatus() {
        return status == null ? Long.valueOf(0L) : status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public Integer getSex() {
        return sex == null ? Integer.valueOf(0) : sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getBirthYear() {
        return birthYear == null ? Integer.valueOf(0) : birthYear;
    }

    public void setBirthYear(Integer birthYear) {
        this.birthYear = birthYear;
    }

    public Integer getBirthMonth() {
        return birthMonth == null ? Integer.valueOf(0) : birthMonth;
    }

    public void setBirthMonth(Integer birthMonth) {
        this.birthMonth = birthMonth;
    }

    public Integer getBirthDay() {
        return birthDay == null ? Integer.valueOf(0) : birthDay;
    }

    public void setBirthDay(Integer birthDay) {
        this.birthDay = birthDay;
    }

    public Long getAge() {
        return age == null ? Long.valueOf(0L) : age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSmallHeadImgUrl() {
        return smallHeadImgUrl;
    }

    public void setSmallHeadImgUrl(String smallHeadImgUrl) {
        this.smallHeadImgUrl = smallHeadImgUrl;
    }

    public String getBigHeadImgUrl() {
        return bigHeadImgUrl;
    }

    public void setBigHeadImgUrl(String bigHeadImgUrl) {
        this.bigHeadImgUrl = bigHeadImgUrl;
    }

    public String getOrgHeadImgUrl() {
        return orgHeadImgUrl;
    }

    public void setOrgHeadImgUrl(String orgHeadImgUrl) {
        this.orgHeadImgUrl = orgHeadImgUrl;
    }

    public String getPcVKUid() {
        return pcVKUid;
    }

    public void setPcVKUid(String pcVKUid) {
        this.pcVKUid = pcVKUid;
    }

    public String getFBUserID() {
        return fBUserID;
    }

    public void setFBUserID(String fBUserID) {
        this.fBUserID = fBUserID;
    }

    public String getPcGoogleId() {
        return pcGoogleId;
    }

    public void setPcGoogleId(String pcGoogleId) {
        this.pcGoogleId = pcGoogleId;
    }

    public String getPendingEmail() {
        return PendingEmail;
    }

    public void setPendingEmail(String PendingEmail) {
        this.PendingEmail = PendingEmail;
    }

    public String getPyInitial() {
        return pyInitial;
    }

    public void setPyInitial(String pyInitial) {
        this.pyInitial = pyInitial;
    }

    public String getQuanPin() {
        return quanPin;
    }

    public void setQuanPin(String quanPin) {
        this.quanPin = quanPin;
    }

    public Long getLastModifyTime() {
        return lastModifyTime == null ? Long.valueOf(0L) : lastModifyTime;
    }

    public void setLastModifyTime(Long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public Long getIIdentityFlag() {
        return iIdentityFlag == null ? Long.valueOf(0L) : iIdentityFlag;
    }

    public void setIIdentityFlag(Long iIdentityFlag) {
        this.iIdentityFlag = iIdentityFlag;
    }

    /** To-one relationship, resolved on first access. */
    public AccountHelpInfo getAccountHelpInfo() {
        // The cached key is compared with the current userId on every call. Changing userId,
        // directly or through setUserId, makes the next call reload instead of returning the old
        // object.
        Long __key = this.userId;
        if (accountHelpInfo__resolvedKey == null || !accountHelpInfo__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // The load runs outside the lock, so two threads may both load, and whichever enters
            // the block last sets the cache.
            AccountHelpInfo accountHelpInfoNew = daoSession.getAccountHelpInfoDao().load(__key);
            synchronized (this) {
                accountHelpInfo = accountHelpInfoNew;
            	accountHelpInfo__resolvedKey = __key;
            }
        }
        return accountHelpInfo;
    }

    public void setAccountHelpInfo(AccountHelpInfo accountHelpInfo) {
        synchronized (this) {
            this.accountHelpInfo = accountHelpInfo;
            // Setting the relation also rewrites userId to the target's user id, or to null when
            // the target is null. It marks that key as resolved, so the next get returns this
            // object without a database load.
            userId = accountHelpInfo == null ? null : accountHelpInfo.getUserId();
            accountHelpInfo__resolvedKey = userId;
        }
    }

    /** Resets the to-one relationship, making the next get call resolve it again. */
    public synchronized void resetAccountHelpInfo() {
        // Only the key is cleared. The old object stays in the field, but the next get reloads
        // because a null key never matches.
        accountHelpInfo__resolvedKey = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<AccountSetting> getAccountSettingList() {
        // Loaded once: a later change of userId does not trigger a new query until
        // resetAccountSettingList is called.
        if (accountSettingList == null) {
            __throwIfDetached();
            List<AccountSetting> accountSettingListNew = daoSession.getAccountSettingDao().queryByUserId(userId);
            synchronized (this) {
                // Re-checked under the lock, so a list stored by another thread during the query
                // is kept and this query's result is dropped.
                if(accountSettingList == null) {
                    accountSettingList = accountSettingListNew;
                }
            }
        }
        return accountSettingList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAccountSettingList() {
        accountSettingList = null;
    }

    /** Entity must be attached to a DAO context. */
    public void update() {
        // update, refresh and delete all need __setDaoSession called with a non-null session
        // first; otherwise DaoException is thrown before the DAO is touched.
        __throwIfDetached();
        myDao.update(this);
    }

    /** Entity must be attached to a DAO context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /** Entity must be attached to a DAO context. */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Checks only myDao. Because __setDaoSession sets daoSession and myDao together, a non-null
     * myDao also means the relation getters have a session.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
