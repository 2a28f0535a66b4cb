/*
 * Holds the mark data stored for one phone number, keyed by dial code and number, and turns its
 * list of MarkItem tags into a display label. Once __setDaoSession attaches a session,
 * getMarkItemList loads the tags by dial code and number and caches them. getMarkShowContent and
 * getMarkUserCount sort that cached list in place and cache their own results in showContent and
 * markUserCount. Without a session those two return whatever is already cached and getMarkItem
 * returns null. In that state delete, refresh and update throw DaoException, and so does
 * getMarkItemList when no list is cached.
 */
package com.cylerix.core.dao.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.cylerix.core.R;
import com.cylerix.core.dao.DaoSessionCall;
import com.cylerix.core.dao.MarkInfoDao;
import com.cylerix.core.dao.MarkItemDao;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.Resource;

import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xdty.phone.number.model.Type;

/**
 * 标记信息.
 */
public class MarkInfo {
    
    public Long sequence;

    public Integer dialCode;
    
    public String number;
    
    public Integer markAllCount;
    
    public Integer markAllUserCount;
    
    /**
     * Cached tag list; null means not yet loaded, and resetMarkItemList sets it back to null so
     * the next read queries again.
     */
    public List<MarkItem> markItemList;
    
    /**
     * Cached label from getMarkShowContent; while it is non-empty, later calls return it without
     * recomputing, so a stale label stays until this is emptied.
     */
    public String showContent;
    
    /**
     * -1 means not computed; getMarkUserCount replaces it with the highest tag user count and then
     * stops recomputing, but leaves it at -1 when there are no tags.
     */
    public int markUserCount = -1;
    
    public Type type = Type.REPORT;
    
    public String areYouMarkName;
    
    /**
     * Set by getMarkShowContent: true when the label comes from a level-3 tag with a weak
     * runner-up or from the suspected text, false for a counted tag or a non-level-3 are-you-mark
     * tag.
     */
    public boolean isShowSuspected;

    public String markName;

    public MarkInfo() {
    }

    public MarkInfo(Integer dialCode, String number,Long sequence, Integer markAllCount, Integer markAllUserCount) {
        this.dialCode = dialCode;
        this.number = number;
        this.sequence = sequence;
        this.markAllCount = markAllCount;
        this.markAllUserCount = markAllUserCount;
    }

    public Integer getDialCode() {
        // Null becomes 0 here and in the other count getters, so callers never unbox a null.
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

    public Long getSequence() {
        return sequence == null ? 0 : sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public Integer getMarkAllCount() {
        return markAllCount == null ? 0 : markAllCount;
    }

    public void setMarkAllCount(Integer markAllCount) {
        this.markAllCount = markAllCount;
    }

    public Integer getMarkAllUserCount() {
        return markAllUserCount == null ? 0 : markAllUserCount;
    }

    public void setMarkAllUserCount(Integer markAllUserCount) {
        this.markAllUserCount = markAllUserCount;
    }

    /**
     * Returns the first cached tag whose type equals the argument, or null when detached, when the
     * list is null or when nothing matches; which tag is first depends on which sort last
     * reordered the list.
     */
    public MarkItem getMarkItem(int type) {
        if (myDao == null) {
            return null;
        }
        
        List<MarkItem> miList = getMarkItemList();
        if (miList == null) {
            return null;
        }
        
        for (MarkItem mi: miList) {
            if (mi.getType() == type) {
                return mi;
            }
        }
        return null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
    */
    public List<MarkItem> getMarkItemList() {
        if (markItemList == null) {
            final DaoSessionCall daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MarkItemDao targetDao = daoSession.getMarkItemDao();
            List<MarkItem> markItemListNew = targetDao.queryByDialCodeAndNumber(dialCode, number);
            // The query runs outside the lock, so two threads may both query; the re-check keeps
            // only the list stored first.
            synchronized (this) {
                if(markItemList == null) {
                    markItemList = markItemListNew;
                }
            }
        }
        return markItemList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
    */
    public synchronized void resetMarkItemList() {
        markItemList = null;
    }
    
    public String getMarkShowContent() {
        return getMarkShowContent(false);
    }
    
    /**
     * With getAreYouMarkContent true, returns the tag name kept in areYouMarkName instead of the
     * label, when one is set; nothing is recomputed while showContent is non-empty or no session
     * is attached.
     */
    public String getMarkShowContent(boolean getAreYouMarkContent) {

        if (TextUtils.isEmpty(showContent) && myDao != null) {

            List<MarkItem> miList = getMarkItemList();
            if (miList != null && !miList.isEmpty()) {

                // 多个标记排序
                sort(miList);
                // After the ascending sort the last item ranks highest: userCounts 3 and 20 with
                // no are-you-mark flag put the 20 tag last.
                MarkItem mi = miList.get(miList.size() - 1);
                MarkType mt = mi.getMarkType();

                // Minimum user count for a counted label, read from config on every call.
                int showMarkMinCount = ConfigService.getInstance().getToolsModule().getConfig().showMarkMinCount;

                if (mi.getIsAreYouMark() == 1) {
                    Resources res = Resource.getInstance().getResources();
                    if (null == res) {
                        res = CoreService.getInstance().getContext().getResources();
                    }

                    boolean isVilId = mt != null && mt.getLevel() == 3;
                    // A level-3 top tag wins alone when it is the only tag or the runner-up has
                    // fewer than showMarkMinCount users; with a minimum of 10 and a runner-up of 3
                    // users, the fixed string is shown and the tag name goes to areYouMarkName.
                    if (isVilId && (miList.size() == 1 || (miList.size() > 1 && miList.get(miList.size() - 2).getUserCount() < showMarkMinCount))) {
                        if (null != mt)
                            showContent = res.getString(R.string.calllog_txt_nbjwysxr);
                        isShowSuspected = true;
                        areYouMarkName = mt.getName();
                        return getAreYouMarkContent ? areYouMarkName : showContent;
                    } else if (!isVilId && mt != null) {
                        isShowSuspected = false;
                        showContent = res.getString(R.string.call_txt_ncbjghmw, mt.getName());
                        areYouMarkName = mt.getName();
                        return getAreYouMarkContent ? areYouMarkName : showContent;
                    } else {
                        // Reached when the top tag is level 3 but the runner-up meets the minimum,
                        // or when the top tag has no MarkType; the same level-3 test is repeated
                        // here.
                        boolean isVil = mt != null && mt.getLevel() == 3;
                        if (isVil && (miList.size() == 1 || (miList.size() > 1 && miList.get(miList.size() - 2).getUserCount() < showMarkMinCount))) {
                            if (null != mt)
                                showContent = mt.getName();
                            isShowSuspected = true;
                        } else {

                            // A level-3 top tag gives way to the runner-up: with a minimum of 10
                            // and a runner-up of 15 users, the label carries "15" and the
                            // runner-up's name.
                            if (isVil && miList.size() >= 2) {
                                mi = miList.get(miList.size() - 2);
                                mt = mi.getMarkType();
                            }

                            res = Resource.getInstance().getResources();
                            if (null == res) {
                                res = CoreService.getInstance().getContext().getResources();
                            }
                            // 根据已标记的人数和已标记的该号码的用户数去显示文案
                            if (mi.getUserCount() >= showMarkMinCount) {
                                isShowSuspected = false;
                                if (null != mt)
                                    showContent = res.getString(R.string.tag_txt_tagdetail, String.valueOf(mi.getUserCount()), mt.getName());
                            } else if (mi.getUserCount() >= ConfigService.getInstance().getToolsModule().getConfig().showSuspectTagMinCount) {
                                isShowSuspected = true;
                                if (null != mt)
                                    showContent = res.getString(R.string.call_txt_yssssssss, mt.getName());
                            }
                        }
                    }
                } else {
                    // Tags not marked by this user follow the same rules, except that a level-3
                    // top tag that wins alone shows its own name instead of the fixed string.
                    boolean isVilId = mt != null && mt.getLevel() == 3;
                    if (isVilId && (miList.size() == 1 || (miList.size() > 1 && miList.get(miList.size() - 2).getUserCount() < showMarkMinCount))) {
                        if (null != mt)
                            showContent = mt.getName();
                        isShowSuspected = true;
                    } else {

                        if (isVilId && miList.size() >= 2) {
                            mi = miList.get(miList.size() - 2);
                            mt = mi.getMarkType();
                        }

                        // Below both thresholds showContent is left as it was, so an empty result
                        // is recomputed on the next call.
                        Resources res = Resource.getInstance().getResources();
                        if (null == res) {
                            res = CoreService.getInstance().getContext().getResources();
                        }
                        // 根据已标记的人数和已标记的该号码的用户数去显示文案
                        if (mi.getUserCount() >= showMarkMinCount) {
                            isShowSuspected = false;
                            if (null != mt)
                                showContent = res.getString(R.string.tag_txt_tagdetail, String.valueOf(mi.getUserCount()), mt.getName());
                        } else if (mi.getUserCount() >= ConfigService.getInstance().getToolsModule().getConfig().showSuspectTagMinCount) {
                            isShowSuspected = true;
                            if (null != mt)
                                showContent = res.getString(R.string.call_txt_yssssssss, mt.getName());
                        }
                    }

                }
            }
        }
        // Checked on every call, so the name is returned when requested even if showContent is cached.
        if (getAreYouMarkContent && (!TextUtils.isEmpty(areYouMarkName))) {
            return areYouMarkName;
        }
        return showContent;
    }

    /**
     * 按时AreYouMark和UserCount排序
     */
    private void sort(List<MarkItem> miList) {
        // Sorts the cached list in place, ascending. When either item is an own mark, the earlier
        // addMarkTime comes first, so the latest own mark ends last; otherwise lower userCount
        // comes first. Ties use markCount, so userCounts 5 and 5 with markCounts 2 and 7 put the 7
        // last.
        Collections.sort(miList, (o1, o2) -> {
            int result = 0;
            // 当o1或者o2为你认为中的时间去比较,否则按照标记人数去比较
            if (o1.getIsAreYouMark() == 1 || o2.getIsAreYouMark() == 1) {
                result = o1.getAddMarkTime().compareTo(o2.getAddMarkTime());
            } else {
                result = o1.getUserCount().compareTo(o2.getUserCount());
            }
            if (result == 0) {
                result = o1.getMarkCount() - o2.getMarkCount();
            }
            return result;
        });
    }

    /**
     * 按UserCount和MarkCount排序
     */
    private void sort2(List<MarkItem> miList) {
        // Ascending by userCount, then markCount, ignoring own-mark flags, so the last item has
        // the most users.
        Collections.sort(miList, (o1, o2) -> {
            int result = 0;
            result = o1.getUserCount().compareTo(o2.getUserCount());
            if (result == 0) {
                result = o1.getMarkCount() - o2.getMarkCount();
            }
            return result;
        });
    }
    
    /**
     * Computes once and caches; the in-place sort also changes the order other readers of the
     * cached list see.
     */
    public int getMarkUserCount() {

        if (markUserCount == -1 && myDao != null) {
            List<MarkItem> miList = getMarkItemList();
            if (miList != null && !miList.isEmpty()) {
                // 多个标签排序
                sort2(miList);
                MarkItem mi = miList.get(miList.size() - 1);
                markUserCount = mi.getUserCount();
            }
        }
        
        return markUserCount;
    }

    /*
     * Used for active entity operations.
     */
    public transient MarkInfoDao myDao;

    public transient DaoSessionCall daoSession;

    /**
     * Must run before the lazy getters and the entity operations work; passing null detaches the
     * entity.
     */
    public void __setDaoSession(DaoSessionCall daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMarkInfoDao() : null;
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
