/*
 * Declares the settings that callers read and write, all as plain accessors. Some values are
 * read-only here, such as isAutoReport and the screen size, while others come in setter and getter
 * pairs.
 */
package com.cylerix.core.module.setting;

/**
 * The settings that the app reads and writes through ConfigService.getSettingModule().
 */
public interface Setting {

    String getUid();

    /**
     * Pairs with isOutgoing.
     */
    void setOutgoing(boolean outgoing);

    boolean isOutgoing();

    boolean isAutoReport();

    boolean isDisplayOnOutgoing();

    boolean isIgnoreKnownContact();

    boolean isContactOffline();

    boolean isAddCallLog();

    boolean isOnlyOffline();

    boolean isHideWhenOffHook();

    boolean isEnableMarking();

    /**
     * Both schedule-time writers are declared here, but the interface declares no getter for that
     * time.
     */
    void refreshLastScheduleTime();

    void setLastScheduleTime(long lastScheduleTime);

    boolean isRingOnceAndAutoHangup();

    boolean isAvailable();

    /**
     * Sets the position read back by getX and getY; the permanent window's position is kept apart,
     * through setPermanentPosition.
     */
    void setPosition(int x, int y);

    int getX();

    int getY();

    boolean isWindowCloseAnim();

    boolean isHideWhenTouch();

    boolean isAutoPostBlackNumber();

    void setAutoPostBlackNumber(boolean state);

    boolean isAutoPostSuspectedNumber();

    void setAutoPostSuspectedNumber(boolean state);

    /**
     * The screen size is read-only in this interface.
     */
    int getScreenWidth();

    int getScreenHeight();

    boolean isEndCallReportNumber();

    void setEndCallReportNumber(boolean state);

    boolean isEndCallNotContact();

    void setEndCallNotContact(boolean state);

    boolean isEndCallNotSameCountry();

    void setEndCallNotSameCountry(boolean state);

    boolean isEndCallNotAddress();

    void setEndCallNotAddress(boolean state);

    boolean isShowCallingContactInfo();

    void setShowCallingContactInfo(boolean state);

    boolean isShowEndCallContactInfo();

    void setShowEndCallContactInfo(boolean state);

    boolean isInterceptNoticeSet();

    void setInterceptNoticeSet(boolean state);

    boolean isOpenCommonHarassment();

    void setOpenCommonHarassment(boolean state);

    boolean isOpenHighlySuspected();

    void setOpenHighlySuspected(boolean state);

    boolean isShowPermanentWindow();

    void setShowPermanentWindow(boolean showPermanentWindow);

    boolean isShowPermanentNotice();

    void setShowPermanentNotice(boolean isShow);

    boolean isShowFullScreenCall();

    int getPermanentX();

    int getPermanentY();

    void setPermanentPosition(int x, int y);
}
