/*
 * Keeps the local store of phone-number marks, mark types, caller names, guide numbers and
 * reported numbers in step with the server, and answers mark lookups from an in-memory cache. Mark
 * rows are keyed by country dial code plus an MD5 hash of the national number, while call-name,
 * guide and report rows store the plain national number. Each network call runs on the RxJava io
 * scheduler: the callback's transfer step writes the response into greenDAO tables, and onResponse
 * then reports to the caller's ApiCallback. After a sync or a local mark, reloadMarkCache(true)
 * rebuilds markCache from the MarkInfo table and notifies the call module. When the cache has no
 * displayable entry, the lookups fall back to caller data from the caller repository.
 */
package com.cylerix.core.module.call.data.mark;

import android.content.res.Resources;
import android.text.TextUtils;

import com.cylerix.core.R;
import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.api.entities.CallNameEntites;
import com.cylerix.core.api.entities.ConfigEntities;
import com.cylerix.core.api.entities.MarkListEntities;
import com.cylerix.core.api.entities.MarkTypeListEntities;
import com.cylerix.core.api.entities.request.SuspectedPhoneRequest;
import com.cylerix.core.dao.CallNameInfoDao;
import com.cylerix.core.dao.DaoSessionCall;
import com.cylerix.core.dao.GuideNumberDao;
import com.cylerix.core.dao.MarkInfoDao;
import com.cylerix.core.dao.MarkItemDao;
import com.cylerix.core.dao.MarkTypeDao;
import com.cylerix.core.dao.PostNumberDao;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.dao.model.CallNameInfo;
import com.cylerix.core.dao.model.GuideNumber;
import com.cylerix.core.dao.model.MarkInfo;
import com.cylerix.core.dao.model.MarkItem;
import com.cylerix.core.dao.model.MarkType;
import com.cylerix.core.dao.model.PostNumber;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.call.model.db.Caller;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.MD5Utils;
import com.cylerix.core.utils.Resource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.Phonenumber;

import app.util2.DateFormats;
import com.cylerix.core.utils.PhoneNumberUtil2;
import com.cylerix.core.utils.DialCodeHelper;
import com.cylerix.core.utils.DeviceIdUtil;
import app.tracking.agent.Agent;

import io.reactivex.schedulers.Schedulers;

import bolts.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import org.xdty.phone.number.model.google.CountryDetector;

public class MarkRepository {
    /**
     * Set at the start of each syncMarkList2 call to the highest sequence stored in the MarkInfo
     * table. The last sequence in the response is compared against it to decide whether another
     * sync round is needed.
     */
    public long lastSequence;
    /**
     * Maps the decimal dial code joined to the stored number field (for example "86" followed by
     * the MD5 of the national number) to its MarkInfo. It is refilled only by reloadMarkCache.
     * syncMarkList2 reads it to reuse existing objects, and the lookups read it without touching
     * the database.
     */
    public ConcurrentHashMap<String, MarkInfo> markCache = new ConcurrentHashMap<>();

    /**
     * Returns null when the call DAO session is not available; each caller in this class checks
     * for that before querying.
     */
    public final MarkTypeDao getMarkTypeDao() {
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getMarkTypeDao();
    }

    /**
     * Yields an empty list rather than null when there is no DAO, so callers can iterate the
     * result directly.
     */
    public final List<MarkType> getLocalMarkTypes() {
        MarkTypeDao markTypeDao = getMarkTypeDao();
        if (markTypeDao == null) {
            return new ArrayList<>();
        }
        return markTypeDao.loadAll();
    }

    /**
     * May call back twice. The first call comes at once with code 0 and the locally stored types,
     * when any exist. The second comes after the request finishes, with the request code and a
     * fresh read of the table. A caller that reacts to every call must tolerate the repeat.
     */
    public void fetchMarkTypes(ApiCallback<List<MarkType>> callback) {
        List<MarkType> localMarkTypes = getLocalMarkTypes();
        if (localMarkTypes != null && !localMarkTypes.isEmpty() && callback != null) {
            callback.onResult(0, localMarkTypes);
        }

        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getDataService().getMarkTypeList(CoreService.getInstance().getCallModule().getRequestHead(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new TransferNotRetResponseCallback<MarkTypeListEntities>() {


                    @Override
                    public BaseData<MarkTypeListEntities> transfer(int requestcode, String responsecode, int currPage, BaseData<MarkTypeListEntities> entity) {
                        // Non-zero request codes pass through untouched, leaving the stored types
                        // as they were.
                        if (requestcode != 0) {
                            return entity;
                        }
                        // parse markTypeList, insert to db
                        if (null != entity && entity.getDatasets().list != null) {
                            List<MarkType> markTypeList = new ArrayList<>();
                            for (MarkTypeListEntities.MarkTypeEntities markTypeEntities : entity.getDatasets().list) {
                                MarkType markType = new MarkType();
                                markType.setType(PhoneNumberUtil2.toInt(markTypeEntities.type));
                                markType.setIcon(markTypeEntities.icon);
                                markType.setName(markTypeEntities.name);
                                markType.setLevel(markTypeEntities.level);
                                markTypeList.add(markType);
                            }
                            // The table is wiped and refilled only when the server sent at least
                            // one type, so an empty list keeps the old types instead of leaving
                            // none. Example: the table held 7 types and the server sends 5;
                            // afterwards the table holds exactly those 5.
                            if (markTypeList.size() > 0 && getMarkTypeDao() != null) {
                                getMarkTypeDao().deleteAll();
                                getMarkTypeDao().insertOrReplaceInTx(markTypeList);
                            }
                        }
                        return entity;
                    }

                    @Override
                    public void onResponse(int requestcode, String responsecode, int currPage, BaseData<MarkTypeListEntities> entity) {
                        // Reads the table again instead of using the parsed list. On failure the
                        // callback therefore still receives the previously stored types, along
                        // with the non-zero code.
                        super.onResponse(requestcode, responsecode, currPage, entity);
                        if (null != callback) {
                            callback.onResult(requestcode, getLocalMarkTypes());
                        }
                    }
                });
    }


    /**
     * Like the other DAO getters, yields null when no call DAO session exists.
     */
    public final MarkItemDao getMarkItemDao() {
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getMarkItemDao();
    }


    /**
     * Entry point for a mark sync. The cache is loaded first if it is empty, so syncMarkList2 can
     * reuse cached MarkInfo objects. With a session key on the account the sync starts at once.
     * Otherwise the config is fetched first, and the sync runs only if that returns code 0; any
     * other code goes to the callback with null.
     */
    public void refreshMarksAndSync(boolean userdecide, ApiCallback<Void> callback, final boolean continueFetch) {
        if (markCache == null || markCache.isEmpty()) {
            reloadMarkCache(false);
        }

        AccountInfo account = CoreService.getInstance().getAccountModule().getAccountInfo();
        if (account != null && account.getAccountHelpInfo() != null && !TextUtils.isEmpty(account.getAccountHelpInfo().getSessionKey())) {
            syncMarkList2(userdecide, callback, continueFetch);
        } else {
            ConfigService.getInstance().getToolsModule().fetchConfig(new ApiCallback<ConfigEntities>(new DefaultApiRecycler()) {
                @Override
                public void onResult(int requestcode, ConfigEntities entity) {
                    if (requestcode == 0) {
                        syncMarkList2(userdecide, callback, continueFetch);
                    } else {
                        if (null != callback) {
                            callback.onResult(requestcode, null);
                        }
                    }
                }
            }, true);
        }
    }


    /**
     * Pulls mark changes from the server, starting after the highest stored sequence, and merges
     * them into the MarkInfo and MarkItem tables. Through refreshMarksAndSync it repeats for as
     * long as each response moves the sequence forward. It rebuilds the cache with notification
     * once the server returns an empty list.
     */
    public void syncMarkList2(final boolean userdecide, final ApiCallback<Void> callback, final boolean continueFetch) {
        long currentSequence = 0;
        MarkInfoDao markInfoDao = getMarkInfoDao();
        if (markInfoDao != null) {
            // Orders by sequence descending with limit 1 to read the single highest stored
            // sequence.
            QueryBuilder<MarkInfo> builder = markInfoDao.queryBuilder();
            builder.orderDesc(MarkInfoDao.Properties.Sequence);
            builder.limit(1);
            List<MarkInfo> markInfoList = builder.build().list();
            if (markInfoList != null && markInfoList.size() > 0) {
                currentSequence = markInfoList.get(0).getSequence();
            }
        }

        lastSequence = currentSequence;

        HashMap<String, Object> params = new HashMap<>();
        // Sends 0 when the table is empty or the DAO is missing, which asks for marks from the
        // beginning.
        params.put("sequence", currentSequence);
        params.put("phone_prefix", String.valueOf(((DialCodeHelper) null).getDialCode(CountryDetector.getInstance(CoreService.getInstance().getContext()).getCurrentCountryIso())));
        ApiClient.getDataService().syncMarkList(CoreService.getInstance().getCallModule().getRequestHead(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new TransferNotRetResponseCallback<MarkListEntities>() {
                    @Override
                    public BaseData<MarkListEntities> transfer(int requestcode, String responsecode, int currPage, BaseData<MarkListEntities> entity) {
                        if (requestcode == 0) {
                            if (null != entity && entity.getDatasets() != null && entity.getDatasets().list != null && !entity.getDatasets().list.isEmpty()) {
                                Gson gson = new Gson();
                                List<MarkInfo> markInfos = new ArrayList<>();

                                for (MarkListEntities.MarkEntities basicMarkInfo : entity.getDatasets().list) {
                                    MarkInfo markInfo = null;
                                    if (markCache != null) {
                                        // Uses the same key format as reloadMarkCache, so a cached
                                        // object is updated in place. The server's number field is
                                        // used exactly as received.
                                        markInfo = markCache.get(String.valueOf(basicMarkInfo.dialCode) + "" + basicMarkInfo.number);
                                    }
                                    if (markInfo == null) {
                                        markInfo = new MarkInfo();
                                    }

                                    // Only these fields are overwritten, so any other fields on a
                                    // reused cached object keep their values.
                                    markInfo.setDialCode(basicMarkInfo.dialCode);
                                    markInfo.setNumber(basicMarkInfo.number);
                                    markInfo.setMarkAllCount(basicMarkInfo.count);
                                    markInfo.setMarkAllUserCount(basicMarkInfo.allUserCount);
                                    markInfo.setSequence(basicMarkInfo.sequence);
                                    markInfos.add(markInfo);

                                    List<MarkItem> markItemsInsert = new ArrayList<>();
                                    // markItems arrives as a JSON string and is decoded into
                                    // per-type counts with Gson.
                                    List<MarkListEntities.MarkItemEntities> markItems = gson.fromJson(basicMarkInfo.markItems,
                                            new TypeToken<List<MarkListEntities.MarkItemEntities>>() {
                                            }.getType());
                                    for (MarkListEntities.MarkItemEntities markItem : markItems) {
                                        // Reuses the MarkItem that the cached MarkInfo already
                                        // holds for this type. Only dial code, type, number and
                                        // counts change, so its other fields survive the
                                        // insert-or-replace.
                                        MarkItem item = markInfo.getMarkItem(markItem.type);
                                        if (item == null) {
                                            item = new MarkItem();
                                        }
                                        item.setDialCode(basicMarkInfo.dialCode);
                                        item.setType(PhoneNumberUtil2.toInt(markItem.type));
                                        item.setNumber(basicMarkInfo.number);
                                        item.setMarkCount(markItem.count);
                                        item.setUserCount(markItem.userCount);
                                        markItemsInsert.add(item);
                                    }

                                    // Items are written per number inside this loop, while the
                                    // MarkInfo rows are collected and written in one transaction
                                    // after it.
                                    if (!markItemsInsert.isEmpty()) {
                                        AbstractDao markItemDao = getMarkItemDao();
                                        if (markItemDao != null) {
                                            markItemDao.insertOrReplaceInTx(markItemsInsert);
                                        }
                                    }
                                }

                                if (!markInfos.isEmpty() && getMarkInfoDao() != null) {
                                    getMarkInfoDao().insertOrReplaceInTx(markInfos);
                                }

                                boolean sequenceChanged = false;
                                if (entity.getDatasets().list.size() > 0) {
                                    // Example: the highest stored sequence was 100 and the
                                    // response ends with 150. Since 150 != 100, another round
                                    // starts and reads the new highest stored sequence. A
                                    // non-empty response whose last entry equals the stored value
                                    // stops the loop without the cache rebuild in the else branch.
                                    long tmpSequence = entity.getDatasets().list.get(entity.getDatasets().list.size() - 1).sequence;
                                    sequenceChanged = tmpSequence != lastSequence;
                                }
                                if (sequenceChanged) {
                                    // The follow-up round receives the same callback, and
                                    // returning null ends this round's handling here.
                                    refreshMarksAndSync(userdecide, callback, false);
                                    return null;
                                }
                            } else {
                                // An empty response means there are no further changes; the cache
                                // is rebuilt from the table and the call module is told the marks
                                // changed.
                                reloadMarkCache(true);
                            }
                        } else if (requestcode == -5) {
                            // Code -5 is treated as an invalid session and passed to the account
                            // module.
                            CoreService.getInstance().getAccountModule().onSessionInvalid();
                        }
                        return entity;
                    }

                    @Override
                    public void onResponse(int requestcode, String responsecode, int currPage, BaseData<MarkListEntities> baseData) {
                        super.onResponse(requestcode, responsecode, currPage, baseData);
                        // Skips the callback only for code 0 with null data, which is the case
                        // where a follow-up round may still report.
                        if (requestcode != 0 || baseData != null) {
                            if (null != callback) {
                                callback.onResult(requestcode, null);
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds markCache from the whole MarkInfo table. With invalidateCallerDb false it leaves a
     * non-empty cache untouched, though the full table is still read before that check. With true
     * it always rebuilds and then notifies the call module.
     */
    public void reloadMarkCache(boolean invalidateCallerDb) {
        MarkInfoDao markInfoDao = getMarkInfoDao();
        if (markInfoDao == null) {
            return;
        }
        List<MarkInfo> markInfos = getMarkInfoDao().loadAll();
        if (markInfos != null) {
            if (!invalidateCallerDb && markCache.size() > 0) {
                return;
            }
            // Entries are gathered into a separate map first, so the shared cache is changed only
            // after the whole table has been read. A duplicate key keeps the last row read.
            ConcurrentHashMap<String, MarkInfo> newMarks = new ConcurrentHashMap<>();
            for (MarkInfo markInfo : markInfos) {
                String number = markInfo.getNumber();

                newMarks.put(String.valueOf(markInfo.getDialCode()) + number, markInfo);
            }

            markCache.clear();
            markCache.putAll(newMarks);

            if (invalidateCallerDb) {
                CoreService.getInstance().getCallModule().notifyMarkChanged();
            }
        }
    }

    /**
     * Looks up the mark for a raw phone number by parsing it and keying on the country code plus
     * the MD5 of the national number. Parse failure, a missing entry or an entry without show
     * content all fall back to buildCallerMarkInfo, whose result may be null.
     */
    public MarkInfo getMarkInfo(final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        // Loads the cache on first use; later calls leave a non-empty cache as it is.
        reloadMarkCache(false);
        Phonenumber.PhoneNumber phoneNumber1 = CoreService.getInstance().getCallModule().parsePhoneNumber(phoneNumber);
        if (phoneNumber1 == null) {
            return buildCallerMarkInfo(phoneNumber);
        }
        int dialCode = phoneNumber1.getCountryCode();
        String number = MD5Utils.md5(String.valueOf(phoneNumber1.getNationalNumber()));
        MarkInfo markInfo = markCache.get(String.valueOf(dialCode) + number);
        if (markInfo == null || TextUtils.isEmpty(markInfo.getMarkShowContent())) {
            return buildCallerMarkInfo(phoneNumber);
        }
        return markInfo;
    }

    /**
     * Builds a temporary MarkInfo from the caller repository, and this object is not stored. It
     * returns null unless DeviceIdUtil reports the country "CN" and the caller has a non-empty
     * name.
     */
    public final MarkInfo buildCallerMarkInfo(String phoneNumber) {
        if (!"CN".equals(DeviceIdUtil.getCountry())){
            return null;
        }
        MarkInfo markInfo = null;
        Caller caller = CoreService.getInstance().getCallModule().getCallerRepository().findCaller(phoneNumber);
        if (caller != null && !TextUtils.isEmpty(caller.getName())) {
            markInfo = new MarkInfo();
            markInfo.setMarkAllCount(caller.getCount());
            markInfo.setNumber(phoneNumber);
            markInfo.markName = caller.getName();
            markInfo.markUserCount = caller.getCount();
            // The two config thresholds pick the display text. Example: with showMarkMinCount 10
            // and showSuspectTagMinCount 3, a count of 12 gets the tag_txt_tagdetail text with
            // count and name. A count of 5 gets the call_txt_yssssssss text with the name, and 2
            // leaves showContent unset.
            int showMarkMinCount = ConfigService.getInstance().getToolsModule().getConfig().showMarkMinCount;
            int showSuspectTagMinCount = ConfigService.getInstance().getToolsModule().getConfig().showSuspectTagMinCount;
            // Falls back to the context's resources when the Resource singleton has none.
            Resources resources = Resource.getInstance().getResources();
            if (resources == null) {
                resources = CoreService.getInstance().getContext().getResources();
            }
            if (markInfo.markUserCount >= showMarkMinCount) {
                markInfo.showContent = resources.getString(R.string.tag_txt_tagdetail, String.valueOf(markInfo.markUserCount), caller.getName());
            } else if (markInfo.markUserCount >= showSuspectTagMinCount) {
                markInfo.showContent = resources.getString(R.string.call_txt_yssssssss, caller.getName());
            }
            markInfo.type = caller.getType();
        }
        return markInfo;
    }

    public final MarkInfoDao getMarkInfoDao() {
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getMarkInfoDao();
    }


    /**
     * Same lookup as getMarkInfo, but from an already parsed dial code and national number. A
     * missing entry falls back to buildCallerMarkInfo only when phoneNumber is non-empty, and
     * yields null otherwise. An entry without show content always goes to buildCallerMarkInfo.
     */
    public MarkInfo findMarkInfoByKey(int dialCode, long number, String phoneNumber) {
        reloadMarkCache(false);
        String numberNew = MD5Utils.md5(String.valueOf(number));
        MarkInfo markInfo = markCache.get(String.valueOf(dialCode) + numberNew);
        if ((markInfo == null && !TextUtils.isEmpty(phoneNumber)) || (markInfo != null && TextUtils.isEmpty(markInfo.getMarkShowContent()))) {
            return buildCallerMarkInfo(phoneNumber);
        }
        return markInfo;
    }


    /**
     * Records the user's tags for a number locally first, then sends them to the server. A null or
     * empty tag list returns without calling the callback. On success, a background task runs a
     * full sync without a callback, so the server's counts are written over the local ones.
     */
    public void markNumber2(final String phoneNumber, List<Integer> tags, final ApiCallback<JsonObject> callback) {
        if (null == tags || tags.isEmpty()) {
            return;
        }

        addMarkTypes(phoneNumber, tags, false);


        final Phonenumber.PhoneNumber phoneNumber1 = CoreService.getInstance().getCallModule().parsePhoneNumber(phoneNumber);
        HashMap<String, Object> params = new HashMap<>();
        // The server receives the plain country code and national number, while the local mark
        // rows store the hash.
        params.put("phone_prefix", String.valueOf(phoneNumber1.getCountryCode()));
        params.put("phone_number", String.valueOf(phoneNumber1.getNationalNumber()));
        // Each request carries a fresh random UUID as client_id.
        params.put("client_id", UUID.randomUUID());
        params.put("type_list", tags);
        ApiClient.getDataService().markNumber(CoreService.getInstance().getCallModule().getRequestHead(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<JsonObject>(callback) {
                    @Override
                    public JsonObject transfer(int requestcode, String responsecode, int currPage, BaseData<JsonObject> entity) {
                        if (requestcode == 0) {
                            // The one-second wait and the sync run on a bolts background thread,
                            // so transfer returns without waiting. An interruption only prints the
                            // trace, and the sync still runs.
                            Task.callInBackground(() -> {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                refreshMarksAndSync(true, null, true);
                                return null;
                            });
                        }
                        return super.transfer(requestcode, responsecode, currPage, entity);
                    }

                });
    }

    /**
     * Counts guide rows that match the dial code, the plain national number and the type. True
     * means saveGuideNumber has stored that combination before.
     */
    public boolean hasGuideNumber(String phoneNumber, int type) {
        Phonenumber.PhoneNumber phoneNumberObj = CoreService.getInstance().getCallModule().parsePhoneNumber(phoneNumber);
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession == null) {
            return false;
        }
        GuideNumberDao guideNumberDao = daoSession.getGuideNumberDao();
        if (guideNumberDao == null) {
            return false;
        }
        WhereCondition whereCondition = GuideNumberDao.Properties.DialCode.eq(phoneNumberObj.getCountryCode());
        WhereCondition whereCondition1 = GuideNumberDao.Properties.Number.eq(String.valueOf(phoneNumberObj.getNationalNumber()));
        WhereCondition whereCondition2 = GuideNumberDao.Properties.Type.eq(type);
        QueryBuilder<GuideNumber> builder = guideNumberDao.queryBuilder();
        builder.where(whereCondition, whereCondition1, whereCondition2);

        if (builder.buildCount().count() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Parses the number and passes it to saveMarkItems, where isMarkTime with a null list selects
     * the level-3 type.
     */
    public void addMarkTypes(String phoneNumber, List<Integer> markTypeList, boolean isMarkTime) {
        Phonenumber.PhoneNumber phoneNumber1 = CoreService.getInstance().getCallModule().parsePhoneNumber(phoneNumber);
        saveMarkItems(phoneNumber1, markTypeList, isMarkTime);
    }

    /**
     * Marks a number locally with the given types. Nothing happens when the list is null and
     * isMarkTime is false, or when the item or info DAO is missing.
     */
    public void saveMarkItems(Phonenumber.PhoneNumber phoneNumber, List<Integer> markTypeList, boolean isMarkTime) {
        if (markTypeList != null || isMarkTime) {
            if (getMarkItemDao() == null || getMarkInfoDao() == null) {
                return;
            }

            // With isMarkTime and no list, the first stored mark type of level 3 is used; if no
            // such type exists, nothing is saved.
            if (isMarkTime && markTypeList == null) {
                if (getMarkTypeDao() == null) {
                    return;
                }
                QueryBuilder<MarkType> builder = getMarkTypeDao().queryBuilder();
                builder.where(MarkTypeDao.Properties.Level.eq(3));
                List<MarkType> markTypes = builder.build().list();

                if (markTypes != null && !markTypes.isEmpty()) {
                    markTypeList = new ArrayList<>();
                    markTypeList.add(PhoneNumberUtil2.intValue(markTypes.get(0).getType()));
                } else {
                    return;
                }
            }

            // Given a null phone number, findMarkInfoByKey can replace a cached entry that has no
            // show content with the caller-based result, which may be null. The direct cache read
            // below recovers that entry.
            MarkInfo markInfo = findMarkInfoByKey(phoneNumber.getCountryCode(), phoneNumber.getNationalNumber(), null);
            if (markInfo == null) {
                markInfo = markCache.get(String.valueOf(phoneNumber.getCountryCode()) + MD5Utils.md5(String.valueOf(phoneNumber.getNationalNumber())));
            }
            // A number with no entry yet is stored with both counts set to 1 before its items are
            // written.
            if (markInfo == null) {
                markInfo = new MarkInfo();
                markInfo.setMarkAllUserCount(1);
                markInfo.setNumber(MD5Utils.md5(String.valueOf(phoneNumber.getNationalNumber())));
                markInfo.setMarkAllCount(1);
                markInfo.setDialCode(phoneNumber.getCountryCode());
                getMarkInfoDao().insertOrReplaceInTx(new MarkInfo[]{markInfo});
            }

            // For each type, an existing MarkItem matching hash, dial code and type is reused;
            // otherwise a new one is built. Either way it gets the current time and IsAreYouMark
            // 1, and is written back in its own transaction.
            for (Integer markType : markTypeList) {
                WhereCondition whereCondition = MarkItemDao.Properties.Number.eq(MD5Utils.md5(String.valueOf(phoneNumber.getNationalNumber())));
                WhereCondition whereCondition1 = MarkItemDao.Properties.DialCode.eq(phoneNumber.getCountryCode());
                WhereCondition whereCondition2 = MarkItemDao.Properties.Type.eq(markType);

                MarkItemDao markItemDao = getMarkItemDao();
                QueryBuilder<MarkItem> builder = markItemDao.queryBuilder();
                builder.where(whereCondition, whereCondition1, whereCondition2);
                List<MarkItem> items = builder.build().list();

                MarkItem item;
                if (items == null || items.isEmpty()) {
                    item = new MarkItem();
                    item.setType(PhoneNumberUtil2.toInt(markType));
                    item.setDialCode(phoneNumber.getCountryCode());
                    item.setNumber(MD5Utils.md5(String.valueOf(phoneNumber.getNationalNumber())));
                } else {
                    item = items.get(0);
                }
                item.setAddMarkTime(System.currentTimeMillis());

                item.setIsAreYouMark(1);
                markItemDao.insertOrReplaceInTx(new MarkItem[]{item});
            }

            // 刷新缓存
            reloadMarkCache(true);
        }
    }

    /**
     * Sends a batch of suspected numbers with a fresh client_id; a null or empty list returns
     * without calling the callback. Nothing is stored locally, and the transfer step only
     * delegates to DefaultResponseCallback.
     */
    public void tagSuspectedPhones(List<SuspectedPhoneRequest> list, final ApiCallback<JsonObject> callback) {
        if (null == list || list.isEmpty()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("client_id", UUID.randomUUID());
        params.put("dirty_list", list);
        ApiClient.getDataService().tagSuspectedPhone(CoreService.getInstance().getCallModule().getRequestHead(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<JsonObject>(callback) {
                    @Override
                    public JsonObject transfer(int requestcode, String responsecode, int currPage, BaseData<JsonObject> entity) {
                        return super.transfer(requestcode, responsecode, currPage, entity);
                    }
                });
    }


    /**
     * Returns a stored caller name for a number that is not in the contacts, and can refresh it
     * from the server. Empty input or a contact returns null and never calls back. The return
     * value is only the stored row. With userDecide, any server result reaches the caller solely
     * through the callback.
     */
    public CallNameInfo queryCallName2(final String phoneNumber, boolean userDecide, final ApiCallback<CallNameInfo> callback) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        if (CoreService.getInstance().getContactModule().findContactByNumber(phoneNumber) != null) {
            return null;
        }
        final Phonenumber.PhoneNumber phoneNumber1 = CoreService.getInstance().getCallModule().parsePhoneNumber(phoneNumber);

        AbstractDao dao = getCallNameInfoDao();
        // Without a DAO the method can continue only when a server query was asked for.
        if (dao == null && !userDecide) {
            return null;
        }
        CallNameInfo callNameInfo = null;
        if (dao != null) {
            QueryBuilder<CallNameInfo> builder = dao.queryBuilder();
            builder.where(CallNameInfoDao.Properties.DialCode.eq(phoneNumber1.getCountryCode()),
                    CallNameInfoDao.Properties.Number.eq(String.valueOf(phoneNumber1.getNationalNumber())));
            List<CallNameInfo> callNameInfoList = builder.build().list();
            if (callNameInfoList != null && !callNameInfoList.isEmpty()) {
                callNameInfo = callNameInfoList.get(0);
                long currentTime = System.currentTimeMillis();
                // A row whose query time is fewer than 7 days away, as DateFormats.daysBetween
                // counts it, is returned as is and no request is made. An older row is flagged
                // isNeedUpdate.
                if (DateFormats.daysBetween(currentTime, callNameInfo.getQueryTime()) < 7) {
                    return callNameInfo;
                }
                callNameInfo.isNeedUpdate = true;
            }
        }
        // Without userDecide no request is made and the callback is never called.
        if (!userDecide) {
            return callNameInfo;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("phone_prefix", String.valueOf(phoneNumber1.getCountryCode()));
        params.put("phone_number", String.valueOf(phoneNumber1.getNationalNumber()));

        ApiClient.getDataService().queryCallName(CoreService.getInstance().getCallModule().getRequestHead(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new TransferNotRetResponseCallback<CallNameEntites>() {

                    // Holds the freshly parsed result between transfer and onResponse. It shadows
                    // the method's local variable, so the value returned at the end is never this
                    // one.
                    public CallNameInfo callNameInfo;

                    @Override
                    public BaseData<CallNameEntites> transfer(int requestcode, String responsecode, int currPage, BaseData<CallNameEntites> entity) {
                        if (requestcode == 0) {
                            if (null != entity) {
                                // parse the call name, insert to db
                                CallNameEntites callNameEntites = entity.getDatasets();
                                // Only a non-empty name creates and stores a row; otherwise
                                // onResponse reports the request code with null.
                                if (!TextUtils.isEmpty(callNameEntites.name)) {
                                    callNameInfo = new CallNameInfo();
                                    callNameInfo.setDialCode(phoneNumber1.getCountryCode());
                                    callNameInfo.setNumber(String.valueOf(phoneNumber1.getNationalNumber()));
                                    callNameInfo.setName(callNameEntites.name);
                                    callNameInfo.setOp(callNameEntites.op);
                                    callNameInfo.setPhoneNumber(callNameEntites.phone_number);
                                    callNameInfo.setQueryTime(System.currentTimeMillis());
                                    AbstractDao callNameInfoDao = getCallNameInfoDao();
                                    if(null==callNameInfoDao){
                                        return null;
                                    }
                                    callNameInfoDao.insertOrReplaceInTx(new CallNameInfo[]{callNameInfo});
                                }
                            }
                        }
                        return entity;
                    }

                    @Override
                    public void onResponse(int requestcode, String responsecode, int currPage, BaseData<CallNameEntites> entity) {
                        super.onResponse(requestcode, responsecode, currPage, entity);
                        if (null == callback) {
                            return;
                        }
                        // A fresh result is reported with code 0, whatever the request code was.
                        if (callNameInfo != null) {
                            callback.onResult(0, callNameInfo);
                        } else {
                            callback.onResult(requestcode, null);
                        }
                    }
                });
        // Returns the stored row found earlier, or null, without waiting for the request.
        return callNameInfo;
    }

    public final CallNameInfoDao getCallNameInfoDao() {
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getCallNameInfoDao();
    }

    /**
     * Sends a harassment report for a number that is neither empty nor in the contacts, at most
     * once per 7 days per stored PostNumber row. A skipped report returns without calling the
     * callback.
     */
    public void reportHarassNumber(String phoneNumber, final ApiCallback<JsonObject> callback) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        if (CoreService.getInstance().getContactModule().getContactByNumber(phoneNumber) != null) {
            return;
        }
        final Phonenumber.PhoneNumber phoneNumber1 = CoreService.getInstance().getCallModule().parsePhoneNumber(phoneNumber);
        final DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession != null) {
            QueryBuilder<PostNumber> builder = daoSession.getPostNumberDao().queryBuilder();
            builder.where(PostNumberDao.Properties.DialCode.eq(phoneNumber1.getCountryCode()),
                    PostNumberDao.Properties.Number.eq(phoneNumber1.getNationalNumber()));
            List<PostNumber> postNumbers = builder.build().list();
            if (postNumbers.size() > 0) {
                PostNumber postNumber = postNumbers.get(0);
                // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which fits in an int. A report made less
                // than that long ago stops the call before any request.
                if (System.currentTimeMillis() - postNumber.getLastTime() < 7 * 24 * 3600 * 1000) {
                    return;
                }
            }
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("client_id", UUID.randomUUID());
        // The report API takes a list, and here it always holds this single number.
        List<HashMap<String, String>> phoneList = new ArrayList<>();
        HashMap<String, String> harsssNumber = new HashMap<>();
        harsssNumber.put("phone_prefix", String.valueOf(phoneNumber1.getCountryCode()));
        harsssNumber.put("phone_number", String.valueOf(phoneNumber1.getNationalNumber()));
        phoneList.add(harsssNumber);
        params.put("phone_list", phoneList);

        ApiClient.getDataService().reportHarsssNumber(CoreService.getInstance().getCallModule().getRequestHead(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<JsonObject>(callback) {

                    @Override
                    public JsonObject transfer(int requestcode, String responsecode, int currPage, BaseData<JsonObject> entity) {
                        // Only a successful report writes the PostNumber row with the current
                        // time, so a failed report can be retried at once.
                        if (requestcode == 0) {
                            if (daoSession != null && phoneNumber1 != null) {
                                AbstractDao postNumberDao = daoSession.getPostNumberDao();
                                PostNumber postNumber = new PostNumber();
                                postNumber.setDialCode(phoneNumber1.getCountryCode());
                                postNumber.setNumber(String.valueOf(phoneNumber1.getNationalNumber()));
                                postNumber.setLastTime(System.currentTimeMillis());
                                postNumberDao.insertOrReplace(postNumber);
                            }
                        }
                        return super.transfer(requestcode, responsecode, currPage, entity);
                    }

                });
    }

    /**
     * Stores a guide row for the parsed dial code, the plain national number and the type;
     * hasGuideNumber reads these rows back.
     */
    public void saveGuideNumber(String phoneNumber, int type) {
        Phonenumber.PhoneNumber phoneNumberObj = CoreService.getInstance().getCallModule().parsePhoneNumber(phoneNumber);
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession == null) {
            return;
        }
        GuideNumberDao guideNumberDao = daoSession.getGuideNumberDao();
        if (guideNumberDao == null) {
            return;
        }
        GuideNumber guideNumber = new GuideNumber();
        guideNumber.setDialCode(phoneNumberObj.getCountryCode());
        guideNumber.setNumber(String.valueOf(phoneNumberObj.getNationalNumber()));
        guideNumber.setType(type);

        guideNumberDao.insertOrReplaceInTx(new GuideNumber[]{guideNumber});
    }

    /**
     * Produces a count of updated marks and keeps it in ConfigMng. It returns 0 while
     * key_mark_update_last_time is under a day old; this method never writes that key.
     */
    public int getMarkUpdateCount(boolean isShowEvent) {
        long lastTime = ConfigMng.getInstance().getLong("key_mark_update_last_time", 0L);
        if (System.currentTimeMillis() - lastTime < 24 * 3600 * 1000) {
            return 0;
        }

        int lastCount = ConfigMng.getInstance().getInt("key_mark_update_count", 0);
        long count_product_time = ConfigMng.getInstance().getLong("key_mark_update_product_time", 0L);
        // The condition reduces to this: a non-zero stored count produced less than a day ago is
        // returned unchanged.
        if (lastCount != 0 && (lastCount == 0 || System.currentTimeMillis() - count_product_time < 24 * 3600 * 1000)) {
            return lastCount;
        }

        // Example with no stored count: minCount is 800 and maxCount 9999. nextInt(9999) gives 0
        // to 9998, modulo 9200 gives 0 to 9199, and adding 800 gives 800 to 9999. A stored count
        // of 1000 shifts the range to 1800 through 10999, so each new count is at least 800 above
        // the previous one.
        int minCount = 800 + lastCount;
        int maxCount = 9999 + lastCount;
        // The production time is committed before the count is generated, and each value gets its
        // own commit.
        ConfigMng.getInstance().putLong("key_mark_update_product_time", System.currentTimeMillis());
        ConfigMng.getInstance().commitChanges();
        Random random = new Random();
        int count = random.nextInt(maxCount) % (maxCount - minCount + 1) + minCount;
        ConfigMng.getInstance().putInt("key_mark_update_count", count);
        ConfigMng.getInstance().commitChanges();

        // Because a new count is always at least 800 above the old one, this branch runs whenever
        // a count was generated. The production time is written again, and with isShowEvent the
        // event is sent through Agent.
        if (lastCount != count) {
            ConfigMng.getInstance().putLong("key_mark_update_product_time", System.currentTimeMillis());
            ConfigMng.getInstance().commitChanges();
            if (isShowEvent) {
                Agent.getInstance().onEvent("A70000008");
            }
        }

        return count;
    }
}
