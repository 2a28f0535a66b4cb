/*
 * Stores and queries call-blocking rules through greenDAO: black-list rules, white-list numbers
 * and a log of intercepted calls, each reached through a DAO looked up from CoreService's call DAO
 * session, with methods doing nothing or returning empty results while that session is null.
 * matchesIgnoreRules is the incoming-call decision: white list first, then the not-a-contact,
 * foreign-country and heavily-marked checks switched on in settings, then matchesBlackList's
 * per-rule matching, where true means the call is to be ended. Each method that writes the black
 * list then calls notifyBlackListChanged. Intercept records go to the database and to an in-memory
 * map keyed by phone string, rebuilt after each insert and used to suppress repeats.
 */
package com.cylerix.core.module.call.data.black;

import android.content.Context;
import android.os.Build;
import android.provider.BlockedNumberContract;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.dao.BlackNumberDao;
import com.cylerix.core.dao.DaoSessionCall;
import com.cylerix.core.dao.InterceptedNumberDao;
import com.cylerix.core.dao.WhiteNumberDao;
import com.cylerix.core.dao.model.BlackNumber;
import com.cylerix.core.dao.model.InterceptedNumber;
import com.cylerix.core.dao.model.MarkInfo;
import com.cylerix.core.dao.model.WhiteNumber;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.github.android.contacts.Contact;
import com.github.android.contacts.PhoneNumber;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.Phonenumber;

import com.cylerix.core.utils.PhoneNumberUtil2;
import com.cylerix.core.module.contact.ContactQuery;
import com.cylerix.core.module.contact.ContactManager;
import com.cylerix.core.utils.DialCodeHelper;
import app.tracking.agent.Agent;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import com.cylerix.core.utils.Logger;
import app.util2.DateUtil;

import org.xdty.phone.number.model.Type;
import org.xdty.phone.number.model.google.CountryDetector;

public class BlackRepository {
    public static final String TAG = BlackRepository.class.getName();

    /**
     * Live map from the phone string passed to addInterceptedRecord to its latest record; null
     * until getInterceptedCache or refreshInterceptedCache first runs, after which the same
     * instance is reused.
     */
    public ConcurrentHashMap<String, InterceptedNumber> interceptedCache;
    /**
     * Cleared after each intercept record is written; while false, addInterceptedRecord skips a
     * phone whose cached record is newer than the stored click time, until
     * setInterceptRecordAllowed(true) reopens recording.
     */
    public boolean interceptRecordAllowed = true;

    public BlackRepository() {

    }

    /**
     * The national number is stored as its decimal string, so 5551234 becomes "5551234";
     * insertOrReplaceInTx writes it in its own transaction.
     */
    public void addWhiteNumber(int dialCode, long number) {
        if (getWhiteNumberDao() == null) {
            return;
        }

        WhiteNumber whiteNumber = new WhiteNumber();
        whiteNumber.setDialCode(dialCode);
        whiteNumber.setNumber(String.valueOf(number));
        getWhiteNumberDao().insertOrReplaceInTx(whiteNumber);
    }

    /**
     * True when at least one row has both this dial code and this national number; false when
     * there is no DAO session.
     */
    public boolean isWhiteNumber(int dialCode, long number) {
        AbstractDao dao = getWhiteNumberDao();
        if (getWhiteNumberDao() == null) {
            return false;
        }

        WhereCondition queryCountry = WhiteNumberDao.Properties.DialCode.eq(dialCode);
        WhereCondition queryNumber = WhiteNumberDao.Properties.Number.eq(number);
        QueryBuilder<WhiteNumber> builder = dao.queryBuilder();
        builder.where(queryCountry, queryNumber);
        long count = builder.count();
        return count > 0;
    }


    /**
     * Deletes every row matching both values; executeDeleteWithoutDetachingEntities leaves any
     * already-loaded entity objects in greenDAO's identity scope.
     */
    public void removeWhiteNumber(int dialCode, long number) {
        AbstractDao dao = getWhiteNumberDao();
        if (getWhiteNumberDao() == null) {
            return;
        }

        WhereCondition queryCountry = WhiteNumberDao.Properties.DialCode.eq(dialCode);
        WhereCondition queryNumber = WhiteNumberDao.Properties.Number.eq(number);
        QueryBuilder<WhiteNumber> builder = dao.queryBuilder();
        builder.where(queryCountry, queryNumber);
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Loads every row just to count them; no DAO session or any exception gives 0.
     */
    public long getBlackNumberCount() {
        if (getBlackNumberDao() == null) {
            return 0;
        }

        try {
            return getBlackNumberDao().queryBuilder().list().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 从黑名单移除该号码并加入白名单
     */
    public void blockNumber(String phone) {
        if (TextUtils.isEmpty(phone) || getBlackNumberDao() == null) {
            return;
        }

        Phonenumber.PhoneNumber phoneNumber = CoreService.getInstance().getCallModule().parsePhoneNumber(phone);
        // Only type-4 exact-number rules with this dial code and national-number keyword are
        // deleted; for "+1 555 1234" that is dial code 1 and keyword "5551234". Prefix, contains,
        // suffix and country rules covering the number stay in place.
        WhereCondition qType = BlackNumberDao.Properties.Type.eq(4);
        WhereCondition qCountry = BlackNumberDao.Properties.DialCode.eq(phoneNumber.getCountryCode());
        WhereCondition qNumber = BlackNumberDao.Properties.InterceptKeyword.eq(String.valueOf(phoneNumber.getNationalNumber()));
        QueryBuilder<BlackNumber> builder = getBlackNumberDao().queryBuilder();
        builder.where(qType, qCountry, qNumber);
        builder.buildDelete().executeDeleteWithoutDetachingEntities();

        // The white-list row is what makes isBlocked and matchesIgnoreRules return false for this
        // number even when a broader rule still covers it.
        addWhiteNumber(phoneNumber.getCountryCode(), phoneNumber.getNationalNumber());
        // Also drops the number from the system blocked-number list, which deleteBlockedNumber
        // only does while this app is the default dialer.
        deleteBlockedNumber(phone);
        CoreService.getInstance().getCallModule().notifyBlackListChanged();
    }

    public void removeWhiteNumberByPhone(String phone) {
        // Parses before the DAO check, so the deleted row is keyed by parsed dial code and
        // national number, as addWhiteNumber writes them.
        Phonenumber.PhoneNumber phoneNumber = CoreService.getInstance().getCallModule().parsePhoneNumber(phone);

        AbstractDao dao = getWhiteNumberDao();
        if (getWhiteNumberDao() == null) {
            return;
        }

        WhereCondition queryCountry = WhiteNumberDao.Properties.DialCode.eq(phoneNumber.getCountryCode());
        WhereCondition queryNumber = WhiteNumberDao.Properties.Number.eq(phoneNumber.getNationalNumber());
        QueryBuilder<WhiteNumber> builder = dao.queryBuilder();
        builder.where(queryCountry, queryNumber);
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public final InterceptedNumberDao getInterceptedNumberDao() {
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getInterceptedNumberDao();
    }

    /**
     * Builds the map from the database on first use; returns the shared live instance, which is
     * empty when there is no DAO session.
     */
    public ConcurrentHashMap<String, InterceptedNumber> getInterceptedCache() {
        if (interceptedCache == null) {
            refreshInterceptedCache();
        }
        return interceptedCache;
    }

    public final WhiteNumberDao getWhiteNumberDao() {
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getWhiteNumberDao();
    }

    public ArrayList<BlackNumber> getBlackNumberList() {
        if (getBlackNumberDao() == null) {
            return new ArrayList<>();
        }

        QueryBuilder<BlackNumber> builder = getBlackNumberDao().queryBuilder();
        // Newest rules first, by their AddTime column.
        builder.orderDesc(BlackNumberDao.Properties.AddTime);

        return (ArrayList<BlackNumber>) builder.build().list();
    }


    /**
     * Reloads the intercepted-number cache from the database, keyed by number.
     */
    public void refreshInterceptedCache() {
        List<InterceptedNumber> interceptedNumberList = getInterceptedNumbers();
        // Builds into a separate map first; when two rows share a number, the later one in loadAll
        // order wins.
        ConcurrentHashMap<String, InterceptedNumber> interceptedNumbers = new ConcurrentHashMap<>();
        for (InterceptedNumber move : interceptedNumberList) {
            interceptedNumbers.put(move.getNumber(), move);
        }

        if (interceptedCache == null) {
            interceptedCache = new ConcurrentHashMap<>();
        }

        // Clears and refills the existing instance rather than replacing it, so any caller holding
        // the map sees the new contents; a reader between clear and putAll can see it empty.
        interceptedCache.clear();
        interceptedCache.putAll(interceptedNumbers);
    }

    public void reportNumberIfEnabled(String phoneNumber) {
        // Nothing is sent unless the auto-post black number setting is on.
        boolean isAddWhiteNumber = ConfigService.getInstance().getSettingModule().isAutoPostBlackNumber();
        if (!isAddWhiteNumber) {
            return;
        }
        Phonenumber.PhoneNumber phoneUtil = CoreService.getInstance().getCallModule().parsePhoneNumber(phoneNumber);

        // Sends the parsed national number and country code; reportBlackNumber takes them in that
        // order.
        reportBlackNumber(phoneUtil.getNationalNumber(), phoneUtil.getCountryCode());
    }

    /**
     * saveLog false means the white list is consulted and no intercept record is written.
     */
    public boolean isBlocked(String phone) {
        return matchesBlackList(phone, false);
    }

    public void removeBlackNumber(BlackNumber numberMove) {
        if (numberMove == null || getBlackNumberDao() == null) {
            return;
        }

        // Deletes every row sharing this rule's dial code, type and keyword, not only the given
        // entity's own row.
        QueryBuilder<BlackNumber> builder = getBlackNumberDao().queryBuilder();
        builder.where(
                BlackNumberDao.Properties.DialCode.eq(numberMove.getDialCode()),
                BlackNumberDao.Properties.Type.eq(numberMove.getType()),
                BlackNumberDao.Properties.InterceptKeyword.eq(numberMove.getInterceptKeyword())
        );

        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        CoreService.getInstance().getCallModule().notifyBlackListChanged();
        // strNumber is only filled by addBlockedNumber and addContactsToBlackList; when it is
        // empty deleteBlockedNumber returns at once.
        deleteBlockedNumber(numberMove.getStrNumber());
    }

    /**
     * 按国家添加黑名单
     */
    public void addBlackNumberWithCountry(String countryName, String isoCountry,
                                          int dialCode) {
        if (getBlackNumberDao() == null) {
            return;
        }

        BlackNumber blackNumber = new BlackNumber();
        // Type 5 matches on dial code alone in matchesBlackList, so dial code 44 blocks every +44
        // caller; the ISO code kept as keyword is not used in matching.
        blackNumber.setType(5);
        blackNumber.setInterceptKeyword(isoCountry);
        blackNumber.setCountryName(countryName);
        blackNumber.setRegionCode(isoCountry);
        blackNumber.setDialCode(dialCode);
        getBlackNumberDao().insertOrReplaceInTx(blackNumber);
        CoreService.getInstance().getCallModule().notifyBlackListChanged();
    }


    /**
     * 默认拨号应用时，从系统拦截列表中删除该号码
     */
    public void deleteBlockedNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }

        // BlockedNumberContract exists from API 24, and the system lets only the default dialer
        // (among regular apps) write it, hence both checks; failures are printed and ignored.
        if (Build.VERSION.SDK_INT >= 24) {
            if (isDefaultDialer(getContext())) {
                try {
                    // Matches original_number exactly, so the string must have the same formatting
                    // as the number stored in the system list.
                    getContext().getContentResolver().delete(
                        BlockedNumberContract.BlockedNumbers.CONTENT_URI, "original_number=?",
                        new String[]{number});
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public final BlackNumberDao getBlackNumberDao() {
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();

        if (daoSession == null) {
            return null;
        }
        return daoSession.getBlackNumberDao();
    }

    public final Context getContext() {
        return CoreService.getInstance().getContext();
    }

    public final void validateNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
    }


    /**
     * 添加带名称的号码到黑名单
     */
    public void addNamedBlackNumber(String phoneNumber, String number, int dialCode) {
        if (getBlackNumberDao() == null) {
            return;
        }

        BlackNumber blackNumber = new BlackNumber();
        // Type 4 compares the keyword with the caller's national-number digits and dial code, so
        // the phoneNumber argument only matches if it holds those digits, e.g. "5551234" with dial
        // code 1 matches +1 555-1234.
        blackNumber.setType(4);
        blackNumber.setDialCode(dialCode);
        blackNumber.setInterceptKeyword(phoneNumber);
        blackNumber.setName(number);
        getBlackNumberDao().insertOrReplaceInTx(blackNumber);
        // Removes the white-list row for the same dial code and parsed national number so this
        // rule is not overridden.
        removeWhiteNumber(dialCode, PhoneNumberUtil2.parseNationalNumber(phoneNumber));
        validateNumber(phoneNumber);
        // Reports unconditionally, unlike addBlockedNumber, which goes through the auto-post
        // setting.
        reportBlackNumber(PhoneNumberUtil2.parseNationalNumber(phoneNumber), dialCode);
        CoreService.getInstance().getCallModule().notifyBlackListChanged();
    }

    /**
     * 接听的时候
     * 配置 1. 开启非本地 2.开启非联系人   return false 则 正常处理 否则 挂电话
     *
     * @param phone 手机
     */
    public boolean matchesIgnoreRules(String phone, boolean saveLog) {
        // An empty or null number returns true, the same result as a blocked call, with no record
        // written.
        if (TextUtils.isEmpty(phone)) {
            return true;
        }

        Phonenumber.PhoneNumber phoneNumber = CoreService.getInstance().getCallModule().parsePhoneNumber(phone);
        Logger.debug(TAG, "matchIgnore code " + phoneNumber.getCountryCode());

        // A white-listed number is never ended by any rule below.
        if (isWhiteNumber(phoneNumber.getCountryCode(), phoneNumber.getNationalNumber())) {
            return false;
        }

        // A caller counts as a contact if either the raw string or "+<code><national>" (e.g.
        // "+15551234" for code 1, number 5551234) matches a normalized contact number; a null
        // result is treated as no match.
        if (ConfigService.getInstance().getSettingModule().isEndCallNotContact()) {
            List<ContactQuery> queries = new ArrayList<>();
            ContactQuery query1 = ContactManager.newQuery();
            query1.whereEqualTo(Contact.Field.PhoneNormalizedNumber, phone);
            queries.add(query1);

            ContactQuery query2 = ContactManager.newQuery();
            query2.whereEqualTo(Contact.Field.PhoneNormalizedNumber,
                String.format("+%s%s", phoneNumber.getCountryCode(), phoneNumber.getNationalNumber()));
            queries.add(query2);
            ContactQuery query = ContactManager.newQuery();
            query.or(queries);
            List<Contact> contacts = query.find();
            if (contacts == null || contacts.isEmpty()) {
                // Type 8 with a null keyword marks a settings-based intercept rather than a
                // black-list rule.
                addInterceptedRecord(8, null,
                    phone, phoneNumber.getCountryCode());
                return true;
            }
        }
        if (ConfigService.getInstance().getSettingModule().isEndCallNotSameCountry()) {
            String currentCountryIso = CountryDetector.getInstance(getContext()).getCurrentCountryIso();
            // The home dial code comes from the detected current country ISO, so a home code of 44
            // and a caller code of 1 is intercepted here.
            int countryCode = DialCodeHelper.getDialCode(currentCountryIso);
            // With a home country code of 86, numbers that isChineseRegionCode accepts are not
            // foreign; they go on to the marked-number and block-list checks below.
            boolean homeRegion = countryCode == 86 && DialCodeHelper.isChineseRegionCode(phoneNumber.getCountryCode());
            if (!homeRegion && phoneNumber.getCountryCode() != countryCode) {
                addInterceptedRecord(8, null, phone, phoneNumber.getCountryCode());
                return true;
            }
        }
        // A marked number is ended only when either its all-user or user mark count reaches the
        // configured threshold and its mark type is REPORT; with a threshold of 3, a mark count of
        // 3 qualifies.
        if (ConfigService.getInstance().getSettingModule().isOpenCommonHarassment()) {
            MarkInfo markInfo =
                CoreService.getInstance().getCallModule().getMarkRepository().findMarkInfoByKey(phoneNumber.getCountryCode(),
                    phoneNumber.getNationalNumber(), phone);
            if (markInfo != null) {
                int interceptMarkCount = ConfigService.getInstance().getToolsModule().getConfig().interceptMarkCount;
                if (markInfo.getMarkAllUserCount() >= interceptMarkCount || markInfo.getMarkUserCount() >= interceptMarkCount) {
                    if (markInfo.type == Type.REPORT) {
                        Agent.getInstance().onEvent("A40000005");
                        FirebaseAnalyticsHelper.onEvent(getContext(), "unknown_call_tag");
                        addInterceptedRecord(6, null, phone, phoneNumber.getCountryCode());
                        return true;
                    }
                }
            }
        }
        // Passes saveLog through; with saveLog true, matchesBlackList skips its own white-list
        // check, which was already done above.
        return matchesBlackList(phone, saveLog);
    }

    /**
     * 添加联系人当作黑名单
     */
    public void addContactsToBlackList(Contact contact) {
        if (contact == null || contact.getPhoneNumbers() == null || contact.getPhoneNumbers().isEmpty() || getBlackNumberDao() == null) {
            return;
        }

        // One type-4 rule per phone number of the contact, each carrying the contact's name and
        // photo; strNumber holds the normalized number for later system-list removal.
        for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
            Phonenumber.PhoneNumber number =
                DialCodeHelper.parse(getContext(), phoneNumber.getNumber());
            BlackNumber blackNumber = new BlackNumber();
            blackNumber.setType(4);
            blackNumber.setDialCode(number.getCountryCode());
            blackNumber.setStrNumber(phoneNumber.getNormalizedNumber());
            blackNumber.setInterceptKeyword(String.valueOf(number.getNationalNumber()));
            blackNumber.setName(contact.getDisplayName());
            blackNumber.setHeadUri(contact.getPhotoUri());

            getBlackNumberDao().insertOrReplaceInTx(blackNumber);
            // Each number's white-list row goes too; notifyBlackListChanged runs once after the
            // loop.
            removeWhiteNumberByPhone(phoneNumber.getNumber());
        }
        CoreService.getInstance().getCallModule().notifyBlackListChanged();
    }

    /**
     * 添加黑名单
     */
    public void addBlockedNumber(String phone) {
        if (TextUtils.isEmpty(phone) || getBlackNumberDao() == null) {
            return;
        }

        // Parsed with the device context, so the dial code comes from DialCodeHelper rather than
        // the call module's parser; strNumber keeps the raw string.
        Phonenumber.PhoneNumber number = DialCodeHelper.parse(getContext(), phone);
        BlackNumber blackNumber = new BlackNumber();
        blackNumber.setStrNumber(phone);
        blackNumber.setDialCode(number.getCountryCode());
        blackNumber.setType(4);
        blackNumber.setInterceptKeyword(String.valueOf(number.getNationalNumber()));
        getBlackNumberDao().insertOrReplaceInTx(blackNumber);
        removeWhiteNumberByPhone(phone);
        validateNumber(phone);
        CoreService.getInstance().getCallModule().notifyBlackListChanged();
        // Reporting is asynchronous on the io scheduler, after listeners were already notified.
        reportNumberIfEnabled(phone);
    }

    /**
     * 加载所有拦截电话
     */
    public final List<InterceptedNumber> getInterceptedNumbers() {
        AbstractDao dao = getInterceptedNumberDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        return dao.loadAll();
    }

    public boolean isDefaultDialer(Context context) {
        // getDefaultDialerPackage needs API 23; older devices always report false.
        if (Build.VERSION.SDK_INT >= 23) {
            TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            return context.getPackageName().equals(manager.getDefaultDialerPackage());
        }
        return false;
    }

    /**
     * Every rule row in loadAll order, which is the order matchesBlackList tests them.
     */
    public final List<BlackNumber> getBlackNumbers() {
        AbstractDao dao = getBlackNumberDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        return dao.loadAll();
    }

    /**
     * 接听的时候 拒接
     */
    public boolean matchesBlackList(String phone, boolean saveLog) {
        Phonenumber.PhoneNumber number = CoreService.getInstance().getCallModule().parsePhoneNumber(phone);
        // An unparseable number never matches.
        if (number == null) {
            return false;
        }

        //白名单
        if (!saveLog && number != null && isWhiteNumber(number.getCountryCode(), number.getNationalNumber())) {
            return false;
        }

        // Types 1 to 3 compare against these digits only and ignore dial code: keyword "555" with
        // type 1 matches national number 5551234 from any country.
        String target = String.valueOf(number.getNationalNumber());
        List<BlackNumber> blackNumbers = getBlackNumbers();
        if (blackNumbers != null && !blackNumbers.isEmpty()) {
            ListIterator iterator = blackNumbers.listIterator();
            // The first matching rule returns true, so later rows are never tested and the record
            // holds that first rule's type and keyword.
            while (iterator.hasNext()) {
                BlackNumber numberMove = (BlackNumber) iterator.next();
                int ruleType = numberMove.getType();
                switch (ruleType) {
                    case 1: {
                        if (target.startsWith(numberMove.getInterceptKeyword())) {
                            // A record is written only on the saveLog path; isBlocked never writes
                            // one.
                            if (saveLog) {
                                addInterceptedRecord(1, numberMove.getInterceptKeyword(),
                                        phone, number.getCountryCode());
                            }
                            return true;
                        }
                        break;
                    }
                    case 2: {
                        if (target.contains(numberMove.getInterceptKeyword())) {
                            if (saveLog) {
                                addInterceptedRecord(2, numberMove.getInterceptKeyword(), phone,
                                        number.getCountryCode());
                            }
                            return true;
                        }
                        break;
                    }
                    case 3: {
                        if (target.endsWith(numberMove.getInterceptKeyword())) {
                            if (saveLog) {
                                addInterceptedRecord(3, numberMove.getInterceptKeyword(),
                                    phone,
                                        number.getCountryCode());
                            }
                            return true;
                        }
                        break;
                    }
                    case 4: {
                        // Exact rule: both dial code and full national digits must match.
                        if (number.getCountryCode() == numberMove.getDialCode()
                            && String.valueOf(number.getNationalNumber())
                            .equals(numberMove.getInterceptKeyword())) {
                            if (saveLog) {
                                addInterceptedRecord(4, numberMove.getInterceptKeyword(),
                                    phone,
                                        number.getCountryCode());
                            }
                            return true;
                        }
                        break;
                    }
                    case 5: {
                        if (number.getCountryCode() == numberMove.getDialCode()) {
                            if (saveLog) {
                                addInterceptedRecord(5, numberMove.getInterceptKeyword(),
                                    phone,
                                        number.getCountryCode());
                            }
                            return true;
                        }
                        break;
                    }
                    // Unknown rule types are skipped.
                    default: {
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Record an intercepted number.
     */
    public void addInterceptedRecord(int type, String interceptKeyword, String usedPhone, int dialCode) {
        // The click time is the stored "intercept_click_time" value, 0 when never saved, in the
        // same seconds scale as interceptTime.
        long interceptTime = ConfigMng.getInstance().getLong("intercept_click_time", 0L);

        InterceptedNumber interceptedNumber = getInterceptedCache().get(usedPhone);
        // Skips when a cached record for the same phone is newer than the click time and either
        // recording is closed or that record is under 5 seconds old; a record at 100, click at 50
        // and now 103 gives 3 < 5, so nothing is written.
        if ((interceptedNumber != null && !interceptRecordAllowed && interceptedNumber.getInterceptTime() > interceptTime) ||
                (interceptedNumber != null && interceptedNumber.getInterceptTime() > interceptTime
                        && DateUtil.currentTimeSeconds() - interceptedNumber.getInterceptTime() < 5)) {
            return;
        }

        Logger.info("addInterceptedRecord add " + usedPhone);
        // Recording closes before the DAO check, so repeats are suppressed even when no session
        // exists.
        interceptRecordAllowed = false;

        if (getInterceptedNumberDao() == null) {
            return;
        }

        // Above 1000 rows, rows older than 5 days (432000 seconds) are deleted; newer rows are
        // kept, so the table can stay over 1000.
        if (getInterceptedNumberDao().queryBuilder().list().size() > 1000) {
            QueryBuilder<InterceptedNumber> builder = getInterceptedNumberDao().queryBuilder();
            builder.where(InterceptedNumberDao.Properties.InterceptTime
                    .lt(DateUtil.currentTimeSeconds() - 5 * 24 * 60 * 60)
            );
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }

        InterceptedNumber interceptedNumber1 = new InterceptedNumber();
        interceptedNumber1.setType(type);
        interceptedNumber1.setDialCode(dialCode);
        interceptedNumber1.setInterceptKeyword(interceptKeyword);
        interceptedNumber1.setNumber(usedPhone);
        interceptedNumber1.setInterceptTime(DateUtil.currentTimeSeconds());
        getInterceptedNumberDao().insertOrReplace(interceptedNumber1);

        // Refreshing makes the next duplicate check see this record.
        refreshInterceptedCache();
    }

    public void setInterceptRecordAllowed(boolean interceptRecordAllowed) {
        this.interceptRecordAllowed = interceptRecordAllowed;
    }

    public long getInterceptedCountSinceClick() {
        try {
            if (getInterceptedNumberDao() == null) {
                return 0;
            }

            // Counts rows strictly after the click time; with the default of 0, every row with a
            // positive time counts. No session or any exception gives 0.
            long time = ConfigMng.getInstance().getLong("intercept_click_time", 0L);
            QueryBuilder<InterceptedNumber> builder = getInterceptedNumberDao().queryBuilder();
            builder.where(InterceptedNumberDao.Properties.InterceptTime.gt(time));
            long size = builder.count();
            Logger.info("getInterceptSize " + size);
            return size;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 上报黑名单号码
     */
    public void reportBlackNumber(long bean, int phone) {
        HashMap<String, Object> params = new HashMap<>();

        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("phone_prefix", String.valueOf(phone));
        map.put("phone_number", String.valueOf(bean));
        list.add(map);

        // A new random client_id is generated for every report.
        params.put("client_id", UUID.randomUUID());
        params.put("black_list", list);

        // Runs on the io scheduler and the response is ignored, so failures never reach the
        // caller.
        ApiClient.getDataService()
                .tagBlackNumber(CoreService.getInstance().getCallModule().getRequestHead(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<JsonObject>(new ApiCallback<JsonObject>(new DefaultApiRecycler()) {
                    @Override
                    public void onResult(int i, JsonObject jsonObjectBaseData) {

                    }
                }) {
                    @Override
                    public JsonObject transfer(int code, String msg, int resultCode, BaseData<JsonObject> response) {
                        return super.transfer(code, msg, resultCode, response);
                    }
                });
    }

    public void release() {
    }

    /**
     * Only type and keyword are set; the dial code keeps the entity's default, which matters
     * because types 4 and 5 compare it. The white list is left alone and nothing is reported.
     */
    public void addBlackNumberOfType(String phoneNumber, int type) {
        if (getBlackNumberDao() == null) {
            return;
        }

        BlackNumber blackNumber = new BlackNumber();
        blackNumber.setType(type);
        blackNumber.setInterceptKeyword(phoneNumber);
        getBlackNumberDao().insertOrReplaceInTx(blackNumber);
        CoreService.getInstance().getCallModule().notifyBlackListChanged();
    }
}
