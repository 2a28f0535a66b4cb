package com.cylerix.core.module.call.model.db;

import g.b.i_2;
import g.b.r.b_2;
import g.b.r.j_2;
import g.b.r.l;
import g.b.r.m_2;
import g.b.s.a_2;
import g.b.s.g_2;
import g.b.s.n;
import g.b.s.o;
import g.b.s.w;
import g.b.v.i.c_2;

import io.requery.proxy.PropertyState;

/**
 * Persisted entity whose field values go through $proxy. Each static attribute pairs a name with
 * accessors for one inherited field and one PropertyState slot.
 */
public class ErrorCaller extends BaseErrorCaller implements i_2 {
    public static final j_2<ErrorCaller, Integer> ID;
    public static final j_2<ErrorCaller, String> NUMBER;
    public static final j_2<ErrorCaller, Long> LAST_UPDATE;
    public static final j_2<ErrorCaller, Boolean> OFFLINE;
    public static final j_2<ErrorCaller, Integer> COUNT;

    public static final l<ErrorCaller> $TYPE;
    public final transient g_2<ErrorCaller> $proxy;

    static {
        b_2 idBuilder = new b_2<>("ID", int.class);
        idBuilder.a(new n<ErrorCaller>() {
            @Override
            public Integer get(ErrorCaller instance) {
                return instance.id;
            }

            @Override
            public void set(ErrorCaller instance, Integer value) {
                // A null Integer is ignored and the field keeps its previous value, so unboxing
                // never throws here.
                if (value != null) {
                    instance.id = value.intValue();
                }
            }

            @Override
            public int getInt(ErrorCaller object) {
                return object.id;
            }

            // Writes the primitive directly, with no boxing and no null case.
            @Override
            public void setInt(ErrorCaller object, int value) {
                object.id = value;
            }
        });
        idBuilder.b("id");
        idBuilder.b(new w<ErrorCaller, PropertyState>() {
            @Override
            public PropertyState get(ErrorCaller instance) {
                return instance.$id_state;
            }

            @Override
            public void set(ErrorCaller instance, PropertyState value) {
                instance.$id_state = value;
            }
        });
        // Only ID passes true to b(boolean), a and e. The other attributes pass false to a and e.
        idBuilder.b(true);
        idBuilder.a(true);
        idBuilder.e(true);
        idBuilder.c(false);
        idBuilder.d(true);
        idBuilder.f(false);
        ID = idBuilder.O();
        b_2 numberBuilder = new b_2<>("NUMBER", String.class);
        numberBuilder.a(new w<ErrorCaller, String>() {
            @Override
            public String get(ErrorCaller instance) {
                return instance.number;
            }

            @Override
            public void set(ErrorCaller instance, String value) {
                // No null guard here, so a null number is stored as null, unlike the primitive
                // attributes.
                instance.number = value;
            }
        });
        numberBuilder.b("number");
        numberBuilder.b(new w<ErrorCaller, PropertyState>() {
            @Override
            public PropertyState get(ErrorCaller instance) {
                return instance.$number_state;
            }

            @Override
            public void set(ErrorCaller instance, PropertyState value) {
                instance.$number_state = value;
            }
        });
        numberBuilder.a(false);
        numberBuilder.e(false);
        numberBuilder.c(false);
        numberBuilder.d(true);
        // NUMBER is the only attribute in this class given f(true).
        numberBuilder.f(true);
        NUMBER = numberBuilder.O();
        b_2 lastUpdateBuilder = new b_2<>("LAST_UPDATE", long.class);
        lastUpdateBuilder.a(new o<ErrorCaller>() {
            @Override
            public Long get(ErrorCaller instance) {
                return instance.lastUpdate;
            }

            @Override
            public void set(ErrorCaller instance, Long value) {
                if (value != null) {
                    instance.lastUpdate = value.longValue();
                }
            }

            @Override
            public long getLong(ErrorCaller object) {
                return object.lastUpdate;
            }

            @Override
            public void setLong(ErrorCaller object, long value) {
                object.lastUpdate = value;
            }
        });
        lastUpdateBuilder.b("lastUpdate");
        lastUpdateBuilder.b(new w<ErrorCaller, PropertyState>() {
            @Override
            public PropertyState get(ErrorCaller instance) {
                return instance.$lastUpdate_state;
            }

            @Override
            public void set(ErrorCaller instance, PropertyState value) {
                instance.$lastUpdate_state = value;
            }
        });
        lastUpdateBuilder.a(false);
        lastUpdateBuilder.e(false);
        lastUpdateBuilder.c(false);
        lastUpdateBuilder.d(true);
        lastUpdateBuilder.f(false);

        LAST_UPDATE = lastUpdateBuilder.O();

        // The name "IS_OFFLINE" differs from the field name "offline" below. They are separate
        // strings, so renaming one leaves the other unchanged.
        b_2 offlineBuilder = new b_2<>("IS_OFFLINE", boolean.class);
        offlineBuilder.a(new a_2<ErrorCaller>() {
            @Override
            public Boolean get(ErrorCaller instance) {
                return instance.offline;
            }

            @Override
            public void set(ErrorCaller instance, Boolean value) {
                if (value != null) {
                    instance.offline = value.booleanValue();
                }
            }

            @Override
            public boolean getBoolean(ErrorCaller object) {
                return object.offline;
            }

            @Override
            public void setBoolean(ErrorCaller object, boolean value) {
                object.offline = value;
            }
        });
        offlineBuilder.b("offline");
        offlineBuilder.b(new w<ErrorCaller, PropertyState>() {
            @Override
            public PropertyState get(ErrorCaller instance) {
                return instance.$offline_state;
            }

            @Override
            public void set(ErrorCaller instance, PropertyState value) {
                instance.$offline_state = value;
            }
        });
        offlineBuilder.a(false);
        offlineBuilder.e(false);
        offlineBuilder.c(false);
        offlineBuilder.d(true);
        offlineBuilder.f(false);

        OFFLINE = offlineBuilder.O();

        // This name is lower-case "count", while the other names here are upper-case and
        // MarkedRecord uses "COUNT".
        b_2 countBuilder = new b_2<>("count", int.class);
        countBuilder.a(new n<ErrorCaller>() {
            @Override
            public Integer get(ErrorCaller instance) {
                return instance.count;
            }

            @Override
            public void set(ErrorCaller instance, Integer value) {
                if (value != null) {
                    instance.count = value.intValue();
                }
            }

            @Override
            public int getInt(ErrorCaller object) {
                return object.count;
            }

            @Override
            public void setInt(ErrorCaller object, int value) {
                object.count = value;
            }
        });
        countBuilder.b("count");
        countBuilder.b(new w<ErrorCaller, PropertyState>() {
            @Override
            public PropertyState get(ErrorCaller instance) {
                return instance.$count_state;
            }

            @Override
            public void set(ErrorCaller instance, PropertyState value) {
                instance.$count_state = value;
            }
        });
        countBuilder.a(false);
        countBuilder.e(false);
        countBuilder.c(false);
        countBuilder.d(true);
        countBuilder.f(false);

        COUNT = countBuilder.O();

        m_2 typeBuilder = new m_2<>(ErrorCaller.class, "ERR_CALLER");

        typeBuilder.a(BaseErrorCaller.class);
        typeBuilder.a(true);
        typeBuilder.b(false);
        typeBuilder.c(false);
        typeBuilder.d(false);
        typeBuilder.e(false);

        // Builds new instances through the public constructor, so each one gets its own $proxy.
        typeBuilder.a(new c_2<ErrorCaller>() {
            @Override
            public ErrorCaller get() {
                return new ErrorCaller();
            }
        });

        typeBuilder.a(new g.b.v.i.a_2<ErrorCaller, g_2<ErrorCaller>>() {
            @Override
            public g_2<ErrorCaller> apply(ErrorCaller instance) {
                return instance.$proxy;
            }
        });

        // Every attribute constant must be assigned before this point, or null is added here. The
        // order of these calls differs from the order of declaration.
        typeBuilder.a(NUMBER);
        typeBuilder.a(LAST_UPDATE);
        typeBuilder.a(COUNT);
        typeBuilder.a(ID);
        typeBuilder.a(OFFLINE);

        $TYPE = typeBuilder.a();
    }

    /**
     * $TYPE is set in the static block, which finishes before any constructor runs, so the proxy
     * always gets a built type.
     */
    public ErrorCaller() {
        this.$proxy = new g_2<ErrorCaller>(this, $TYPE);
    }

    public int getCount() {
        // intValue() throws NullPointerException if the proxy returns null for COUNT. The same
        // holds for getId, getLastUpdate and isOffline.
        return this.$proxy.b(COUNT).intValue();
    }

    public int getId() {
        return this.$proxy.b(ID).intValue();
    }

    public long getLastUpdate() {
        return this.$proxy.b(LAST_UPDATE).longValue();
    }

    public String getNumber() {
        // No unboxing, so a null number reaches the caller as null.
        return this.$proxy.b(NUMBER);
    }

    public boolean isOffline() {
        return this.$proxy.b(OFFLINE).booleanValue();
    }

    /**
     * This class declares no setId. ID is written through the accessor registered for it above.
     */
    public void setCount(int count) {
        this.$proxy.a(COUNT, Integer.valueOf(count));
    }

    public void setLastUpdate(long lastUpdate) {
        this.$proxy.a(LAST_UPDATE, Long.valueOf(lastUpdate));
    }

    public void setNumber(String number) {
        this.$proxy.a(NUMBER, number);
    }

    public void setOffline(boolean offline) {
        this.$proxy.a(OFFLINE, Boolean.valueOf(offline));
    }

    /**
     * One state slot per attribute, read and written by the matching accessor in the static block.
     */
    public PropertyState $id_state;
    public PropertyState $number_state;
    public PropertyState $lastUpdate_state;
    public PropertyState $offline_state;
    public PropertyState $count_state;

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both delegate to $proxy, so they agree. Because of instanceof, a
        // subclass instance can compare equal.
        return ((obj instanceof ErrorCaller) && ((ErrorCaller) obj).$proxy.equals(this.$proxy));
    }

    @Override
    public int hashCode() {
        return this.$proxy.hashCode();
    }

    @Override
    public String toString() {
        return this.$proxy.toString();
    }
}
