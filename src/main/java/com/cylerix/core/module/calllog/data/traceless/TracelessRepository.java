/*
 * Keeps a set of phone numbers in the NON_TRACE_CALLS table, using the greenDAO DAO from the call
 * session of CoreService's database module. Each row stores the number as formatted by
 * PhoneNumberFormatter, plus its parsed country code, national number and time added. Lookups and
 * deletes match either the raw or the formatted spelling, through keys. Each add and remove that
 * reaches the table tells the call-log listeners to reload. Every method returns quietly when the
 * DAO is unavailable.
 */
package com.cylerix.core.module.calllog.data.traceless;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.dao.DaoSessionCall;
import com.cylerix.core.dao.NonTraceCallsDao;
import com.cylerix.core.dao.model.NonTraceCalls;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.PhoneNumberFormatter;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Numbers whose calls are kept out of the call-log list ("traceless"), stored in the
 * NON_TRACE_CALLS table keyed by the number formatted by PhoneNumberFormatter. A change reloads
 * the call-log lists (CallLogModule.refreshCallLogs).
 */
public class TracelessRepository {
    public Context context;

    public TracelessRepository(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the database module has no call session yet, so every caller checks for
     * null before touching the table.
     */
    public final NonTraceCallsDao getNonTraceCallsDao() {
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getNonTraceCallsDao();
    }

    public void add(String number) {
        NonTraceCallsDao dao = getNonTraceCallsDao();
        // The contains check stops a second row for a number already stored under its raw or
        // formatted spelling.
        if (TextUtils.isEmpty(number) || dao == null || contains(number)) {
            return;
        }
        Phonenumber.PhoneNumber phoneNumber = CoreService.getInstance().getCallModule().parsePhoneNumber(number);
        // The formatted number is the stored key; the parsed country code and national number are
        // kept beside it.
        dao.insert(new NonTraceCalls(PhoneNumberFormatter.formatPhoneNumber(context, number),
                phoneNumber.getCountryCode(), phoneNumber.getNationalNumber(), System.currentTimeMillis()));
        CoreService.getInstance().getCallLogModule().refreshCallLogs();
    }

    public void remove(String number) {
        NonTraceCallsDao dao = getNonTraceCallsDao();
        if (TextUtils.isEmpty(number) || dao == null) {
            return;
        }
        QueryBuilder<NonTraceCalls> builder = dao.queryBuilder();
        // Deletes the rows whose key equals either the number as given or its formatted form.
        builder.where(NonTraceCallsDao.Properties.StrNumber.in(keys(number)));
        // Runs as a single bulk SQL delete; cached entity objects in the DAO's identity scope are
        // left in place.
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        CoreService.getInstance().getCallLogModule().refreshCallLogs();
    }

    /**
     * Matches the number as given or formatted, so an already formatted number is found too.
     */
    public boolean contains(String number) {
        NonTraceCallsDao dao = getNonTraceCallsDao();
        if (TextUtils.isEmpty(number) || dao == null) {
            return false;
        }
        QueryBuilder<NonTraceCalls> builder = dao.queryBuilder();
        builder.where(NonTraceCallsDao.Properties.StrNumber.in(keys(number)));
        return builder.buildCount().count() > 0;
    }

    public List<NonTraceCalls> getNonTraceCalls() {
        NonTraceCallsDao dao = getNonTraceCallsDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        // Newest additions come first.
        return dao.queryBuilder().orderDesc(NonTraceCallsDao.Properties.AddTime).list();
    }

    /**
     * A two-element list of the raw and formatted spellings; when formatting changes nothing, both
     * elements are equal, which the IN clause tolerates.
     */
    private List<String> keys(String number) {
        return new ArrayList<>(Arrays.asList(number, PhoneNumberFormatter.formatPhoneNumber(context, number)));
    }
}
