package com.cylerix.core.module.call.data.caller;

import android.text.TextUtils;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.call.Config;
import com.cylerix.core.module.call.model.database.CallDatabaseModule;
import com.cylerix.core.module.call.model.db.Caller;
import com.cylerix.core.module.call.model.db.MarkedRecord;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caller info (name, type, mark count, location) of numbers from the offline caller database.
 * Numbers that findCaller could not answer wait in the pending set until queryCaller looks them up.
 */
public class CallerRepository {
    public final Set<String> pendingNumbers = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public String lastNumber;

    public final CallDatabaseModule getCallDatabaseModule() {
        return CoreService.getInstance().getCallDatabaseModule();
    }

    /**
     * The stored caller of the number, or null; a miss puts the number in the pending set.
     */
    public Caller findCaller(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Caller caller = getCallDatabaseModule().findCallerSync(number);
        if (caller == null) {
            pendingNumbers.add(number);
        }
        return caller;
    }

    /**
     * Emits the stored caller, or one built from the marked records and the number's region,
     * which is stored and announced through CallModule.notifyCallerChanged. A number with nothing
     * known is recorded as an ErrorCaller and emitted as an empty caller.
     */
    public Observable<Caller> queryCaller(final String number) {
        return Observable.fromCallable(() -> loadCaller(number));
    }

    public Caller loadCaller(String number) {
        CallDatabaseModule database = getCallDatabaseModule();
        Caller caller = database.findCallerSync(number);
        if (caller != null && !caller.isEmpty()) {
            pendingNumbers.remove(number);
            return caller;
        }
        caller = buildCaller(number);
        pendingNumbers.remove(number);
        if (caller.isEmpty()) {
            database.saveErrorCaller(number, true);
            return caller;
        }
        database.saveCaller(caller);
        CoreService.getInstance().getCallModule().notifyCallerChanged();
        return caller;
    }

    public final Caller buildCaller(String number) {
        Caller caller = new Caller();
        caller.setNumber(number);
        List<MarkedRecord> records = getCallDatabaseModule().findMarkedRecords(number);
        if (!records.isEmpty()) {
            MarkedRecord record = records.get(0);
            caller.setName(record.getTypeName());
            caller.setCount(record.getCount());
            caller.setSource(record.getSource());
            caller.setType(Config.toPhoneType(record.getTypeName()));
        }
        Phonenumber.PhoneNumber phoneNumber = CoreService.getInstance().getCallModule().parsePhoneNumber(number);
        String region = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
        if (!TextUtils.isEmpty(region) && !"ZZ".equals(region)) {
            caller.setGeo(new Locale("", region).getDisplayCountry());
        }
        return caller;
    }

    public void saveLastNumber(String number) {
        lastNumber = number;
    }

    public boolean hasPending() {
        return !pendingNumbers.isEmpty();
    }

    public void removePending(String number) {
        if (number != null) {
            pendingNumbers.remove(number);
        }
    }
}
