package com.cylerix.core.module.call.model.db;

import io.requery.Column;
import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

/**
 * Entity source of ErrorCaller: a number whose caller lookup failed, with the time of the last
 * try and how often it failed.
 */
@Entity
@Table(name = "ERR_CALLER")
public abstract class BaseErrorCaller {
    @Key
    @Generated
    int id;

    @Column(unique = true)
    String number;

    long lastUpdate;

    boolean offline;

    int count;
}
