/*
 * Holds one tag on a number: its type key, mark and user counts, an own-mark flag and the time it
 * was added. getMarkType loads the matching MarkType through the attached session and caches it
 * together with the key it was loaded for, reloading only when type changes. The count, flag and
 * time getters turn null into 0, which MarkInfo's sorting and threshold checks rely on.
 */
package com.cylerix.core.dao.model;

import com.cylerix.core.dao.DaoSessionCall;
import com.cylerix.core.dao.MarkItemDao;
import com.cylerix.core.dao.MarkTypeDao;

import org.greenrobot.greendao.DaoException;

/**
 * 标记信息对应的标签.
 */
public class MarkItem {

    public Integer dialCode;

    public String number;

    public Long type;

    public Integer markCount;

    public Integer userCount;
    
    /**
     * MarkInfo treats only the value 1 as an own mark.
     */
    public Integer isAreYouMark;
    
    public Long addMarkTime;

    public MarkType markType;
    
    
    public MarkItem() {
    }

    public MarkItem(Integer dialCode, String number, Long type, Integer markCount, Integer userCount, 
            Integer isAreYouMark, Long addMarkTime) {
        this.dialCode = dialCode;
        this.number = number;
        this.type = type;
        this.markCount = markCount;
        this.userCount = userCount;
        this.isAreYouMark = isAreYouMark;
        this.addMarkTime = addMarkTime;
    }

    public Integer getDialCode() {
        return dialCode == null ? 0 : dialCode;
    }

    public void setDialCode(Integer dialCode) {
        this.dialCode = dialCode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getType() {
        return type == null ? 0 : type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Integer getMarkCount() {
        return markCount == null ? 0 : markCount;
    }

    public void setMarkCount(Integer markCount) {
        this.markCount = markCount;
    }

    public Integer getUserCount() {
        return userCount == null ? 0 : userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public Integer getIsAreYouMark() {
        return isAreYouMark == null ? 0 : isAreYouMark;
    }

    public void setIsAreYouMark(Integer isAreYouMark) {
        this.isAreYouMark = isAreYouMark;
    }

    public Long getAddMarkTime() {
        return addMarkTime == null ? 0 : addMarkTime;
    }

    public void setAddMarkTime(Long addMarkTime) {
        this.addMarkTime = addMarkTime;
    }

    /** To-one relationship, resolved on first access. */
    public MarkType getMarkType() {
        Long __key = this.type;
        // Reloads when nothing is resolved yet or type has changed since; with a null type the
        // resolved key stays null, so every call queries again.
        if (markType__resolvedKey == null || !markType__resolvedKey.equals(__key)) {
            final DaoSessionCall daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MarkTypeDao targetDao = daoSession.getMarkTypeDao();
            MarkType markTypeNew = targetDao.load(__key);
            // The object and its key are stored together under the lock so readers never pair one
            // key with another key's object.
            synchronized (this) {
                markType = markTypeNew;
                markType__resolvedKey = __key;
            }
        }
        return markType;
    }

    public void setMarkType(MarkType markType) {
        synchronized (this) {
            this.markType = markType;
            // Keeps type and the resolved key in step so getMarkType returns this object without a
            // query; a null argument clears both.
            type = markType == null ? null : markType.getType();
            markType__resolvedKey = type;
        }
    }

    /*
     * Used for active entity operations.
     */
    public transient MarkItemDao myDao;

    public transient DaoSessionCall daoSession;

    /**
     * The type key that markType was loaded for; compared with type to detect a stale cache.
     */
    public transient Long markType__resolvedKey;

    /**
     * Must run before getMarkType or the entity operations; null detaches.
     */
    public void __setDaoSession(DaoSessionCall daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMarkItemDao() : null;
    }

    /**
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
