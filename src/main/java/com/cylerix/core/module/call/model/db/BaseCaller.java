package com.cylerix.core.module.call.model.db;

import android.text.TextUtils;

import io.requery.Column;
import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

import org.xdty.phone.number.model.Type;

/**
 * Entity source of Caller: what the offline data knows of a number (name, type, how many marked
 * it, source and location).
 */
@Entity
@Table(name = "CALLER")
public abstract class BaseCaller {
    @Key
    @Generated
    int id;

    @Column(unique = true)
    String number;

    String name;

    Type type;

    int count;

    int source;

    String geo;

    public abstract String getName();

    public abstract String getGeo();

    /**
     * True when neither a name nor a location is known.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(getName()) && TextUtils.isEmpty(getGeo());
    }
}
