package com.cylerix.core.module.call.model.db;

import io.requery.Column;
import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

/**
 * Entity source of MarkedRecord: a mark on a number (mark type, its raw name, how many marked it
 * and the source of the mark).
 */
@Entity
@Table(name = "MARKED_RECORD")
public abstract class BaseMarkedRecord {
    @Key
    @Generated
    int id;

    String number;

    String uid;

    int type;

    long time;

    int count;

    int source;

    boolean reported;

    String typeName;

    /**
     * Mark types by their index in R.array.mark_type_source; every other index is OTHER.
     */
    public enum MarkType {
        HARASSMENT(0),
        FRAUD(1),
        ADVERTISING(2),
        OTHER(-1);

        private final int value;

        MarkType(int value) {
            this.value = value;
        }

        public static MarkType fromInt(int value) {
            for (MarkType markType : values()) {
                if (markType.value == value) {
                    return markType;
                }
            }
            return OTHER;
        }
    }
}
