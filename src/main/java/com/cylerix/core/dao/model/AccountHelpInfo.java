/*
 * Holds one account's login record in public fields, with a no-argument constructor, an all-fields
 * constructor, and a getter and setter for each field. The setters store values unchanged.
 * getUserId and the String getters return what is stored, null included.
 */
package com.cylerix.core.dao.model;

/**
 * Login data of one account (table ACCOUNT_HELP_INFO, AccountHelpInfoDao), keyed by userId.
 * Like AccountInfo, the numeric getters other than the key return 0 for a null field.
 */
public class AccountHelpInfo {

    /**
     * A record made with the no-argument constructor has a null key until setUserId is called.
     */
    public Long userId;
    public String sessionKey;
    public String accountName;
    public String userPwd;
    public Integer isLastLogin;
    public Integer iRegType;

    public AccountHelpInfo() {
    }

    /**
     * Copies each argument straight into its field without null checks, so a null isLastLogin or
     * iRegType still reads as 0 through its getter.
     */
    public AccountHelpInfo(Long userId, String sessionKey, String accountName, String userPwd, Integer isLastLogin, Integer iRegType) {
        this.userId = userId;
        this.sessionKey = sessionKey;
        this.accountName = accountName;
        this.userPwd = userPwd;
        this.isLastLogin = isLastLogin;
        this.iRegType = iRegType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public Integer getIsLastLogin() {
        // Null reads as 0, so callers cannot tell an unset value from an explicit 0; only the
        // public field shows the difference.
        return isLastLogin == null ? 0 : isLastLogin;
    }

    public void setIsLastLogin(Integer isLastLogin) {
        this.isLastLogin = isLastLogin;
    }

    public Integer getIRegType() {
        // Same null-to-0 rule as getIsLastLogin.
        return iRegType == null ? 0 : iRegType;
    }

    public void setIRegType(Integer iRegType) {
        this.iRegType = iRegType;
    }

}
