/*
 * Plain holder of one account setting row, with no logic of its own. The constructor fills all
 * four public fields. Each getter or setter reads or writes one field directly, with no checks, so
 * null ids, keys, user ids or values pass through unchanged.
 */
package com.cylerix.core.dao.model;

/**
 * One setting of one account (table ACCOUNT_SETTING, AccountSettingDao): a key and value per
 * userId, keyed by the row id.
 */
public class AccountSetting {

    public Long id;
    public String itemKey;
    public Long userId;
    public String itemValue;

    public AccountSetting(Long id, String itemKey, Long userId, String itemValue) {
        this.id = id;
        this.itemKey = itemKey;
        this.userId = userId;
        this.itemValue = itemValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

}
