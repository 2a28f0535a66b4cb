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
public class MarkedRecord extends BaseMarkedRecord implements i_2 {

    public static final j_2<MarkedRecord, Integer> ID;
    public static final j_2<MarkedRecord, String> NUMBER;
    public static final j_2<MarkedRecord, String> UID;
    public static final j_2<MarkedRecord, Integer> TYPE;
    public static final j_2<MarkedRecord, Long> TIME;
    public static final j_2<MarkedRecord, Integer> COUNT;
    public static final j_2<MarkedRecord, Integer> SOURCE;
    public static final j_2<MarkedRecord, Boolean> REPORTED;
    public static final j_2<MarkedRecord, String> TYPE_NAME;

    public static final l<MarkedRecord> $TYPE;
    public final transient g_2<MarkedRecord> $proxy;


    static {
        b_2 idBuilder = new b_2<>("ID", int.class);
        idBuilder.a(new n<MarkedRecord>() {
            @Override
            public Integer get(MarkedRecord instance) {
                return instance.id;
            }

            @Override
            public void set(MarkedRecord instance, Integer value) {
                // A null Integer is ignored and the field keeps its previous value, so unboxing
                // never throws here.
                if (value != null) {
                    instance.id = value.intValue();
                }
            }

            @Override
            public int getInt(MarkedRecord object) {
                return object.id;
            }

            // Writes the primitive directly, with no boxing and no null case.
            @Override
            public void setInt(MarkedRecord object, int value) {
                object.id = value;
            }
        });
        idBuilder.b("id");
        idBuilder.b(new w<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$id_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$id_state = value;
            }
        });
        // Only ID passes true to b(boolean), a and e. Every other attribute here passes false to a
        // and e.
        idBuilder.b(true);
        idBuilder.a(true);
        idBuilder.e(true);
        idBuilder.c(false);
        idBuilder.d(true);
        idBuilder.f(false);
        ID = idBuilder.O();
        b_2 numberBuilder = new b_2<>("NUMBER", String.class);
        numberBuilder.a(new w<MarkedRecord, String>() {
            @Override
            public String get(MarkedRecord instance) {
                return instance.number;
            }

            @Override
            public void set(MarkedRecord instance, String value) {
                // No null guard here, so a null number is stored as null.
                instance.number = value;
            }
        });
        numberBuilder.b("number");
        numberBuilder.b(new w<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$number_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$number_state = value;
            }
        });
        numberBuilder.a(false);
        numberBuilder.e(false);
        numberBuilder.c(false);
        numberBuilder.d(true);
        // NUMBER is the only attribute in this class given f(true). UID and TYPE_NAME, though also
        // strings, pass false.
        numberBuilder.f(true);
        NUMBER = numberBuilder.O();
        b_2 uidBuilder = new b_2<>("UID", String.class);
        uidBuilder.a(new w<MarkedRecord, String>() {
            @Override
            public String get(MarkedRecord instance) {
                return instance.uid;
            }

            @Override
            public void set(MarkedRecord instance, String value) {
                // A null uid is stored as is. The primitive attributes instead ignore null.
                instance.uid = value;
            }
        });
        uidBuilder.b("uid");
        uidBuilder.b(new w<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$uid_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$uid_state = value;
            }
        });
        uidBuilder.a(false);
        uidBuilder.e(false);
        uidBuilder.c(false);
        uidBuilder.d(true);
        uidBuilder.f(false);
        UID = uidBuilder.O();
        b_2 typeBuilder = new b_2<>("TYPE", int.class);
        typeBuilder.a(new n<MarkedRecord>() {
            @Override
            public Integer get(MarkedRecord instance) {
                return instance.type;
            }

            @Override
            public void set(MarkedRecord instance, Integer value) {
                if (value != null) {
                    instance.type = value.intValue();
                }
            }

            @Override
            public int getInt(MarkedRecord object) {
                return object.type;
            }

            @Override
            public void setInt(MarkedRecord object, int value) {
                object.type = value;
            }
        });
        typeBuilder.b("type");
        typeBuilder.b(new w<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$type_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$type_state = value;
            }
        });
        typeBuilder.a(false);
        typeBuilder.e(false);
        typeBuilder.c(false);
        typeBuilder.d(true);
        typeBuilder.f(false);
        TYPE = typeBuilder.O();
        b_2 timeBuilder = new b_2<>("TIME", long.class);
        timeBuilder.a(new o<MarkedRecord>() {
            @Override
            public Long get(MarkedRecord instance) {
                return instance.time;
            }

            @Override
            public void set(MarkedRecord instance, Long value) {
                // A null Long leaves time unchanged instead of throwing on unboxing.
                if (value != null) {
                    instance.time = value.longValue();
                }
            }

            @Override
            public long getLong(MarkedRecord object) {
                return object.time;
            }

            @Override
            public void setLong(MarkedRecord object, long value) {
                object.time = value;
            }
        });
        timeBuilder.b("time");
        timeBuilder.b(new w<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$time_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$time_state = value;
            }
        });
        timeBuilder.a(false);
        timeBuilder.e(false);
        timeBuilder.c(false);
        timeBuilder.d(true);
        timeBuilder.f(false);
        TIME = timeBuilder.O();
        // This name is upper-case "COUNT", while ErrorCaller uses "count" for its own count
        // attribute.
        b_2 countBuilder = new b_2<>("COUNT", int.class);
        countBuilder.a(new n<MarkedRecord>() {
            @Override
            public Integer get(MarkedRecord instance) {
                return instance.count;
            }

            @Override
            public void set(MarkedRecord instance, Integer value) {
                if (value != null) {
                    instance.count = value.intValue();
                }
            }

            @Override
            public int getInt(MarkedRecord object) {
                return object.count;
            }

            @Override
            public void setInt(MarkedRecord object, int value) {
                object.count = value;
            }
        });
        countBuilder.b("count");
        countBuilder.b(new w<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$count_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$count_state = value;
            }
        });
        countBuilder.a(false);
        countBuilder.e(false);
        countBuilder.c(false);
        countBuilder.d(true);
        countBuilder.f(false);
        COUNT = countBuilder.O();
        b_2 sourceBuilder = new b_2<>("SOURCE", int.class);
        sourceBuilder.a(new n<MarkedRecord>() {
            @Override
            public Integer get(MarkedRecord instance) {
                return instance.source;
            }

            @Override
            public void set(MarkedRecord instance, Integer value) {
                if (value != null) {
                    instance.source = value.intValue();
                }
            }

            @Override
            public int getInt(MarkedRecord object) {
                return object.source;
            }

            @Override
            public void setInt(MarkedRecord object, int value) {
                object.source = value;
            }
        });
        sourceBuilder.b("source");
        sourceBuilder.b(new w<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$source_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$source_state = value;
            }
        });
        sourceBuilder.a(false);
        sourceBuilder.e(false);
        sourceBuilder.c(false);
        sourceBuilder.d(true);
        sourceBuilder.f(false);
        SOURCE = sourceBuilder.O();
        // The name "IS_REPORTED" differs from the field name "reported" below. They are separate
        // strings, so renaming one leaves the other unchanged.
        b_2 reportedBuilder = new b_2<>("IS_REPORTED", boolean.class);
        reportedBuilder.a(new a_2<MarkedRecord>() {
            @Override
            public Boolean get(MarkedRecord instance) {
                return instance.reported;
            }

            @Override
            public void set(MarkedRecord instance, Boolean value) {
                if (value != null) {
                    instance.reported = value.booleanValue();
                }
            }

            @Override
            public boolean getBoolean(MarkedRecord object) {
                return object.reported;
            }

            @Override
            public void setBoolean(MarkedRecord object, boolean value) {
                object.reported = value;
            }
        });
        reportedBuilder.b("reported");
        reportedBuilder.b(new w<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$reported_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$reported_state = value;
            }
        });
        reportedBuilder.a(false);
        reportedBuilder.e(false);
        reportedBuilder.c(false);
        reportedBuilder.d(true);
        reportedBuilder.f(false);
        REPORTED = reportedBuilder.O();
        b_2 typeNameBuilder = new b_2<>("TYPE_NAME", String.class);
        typeNameBuilder.a(new w<MarkedRecord, String>() {
            @Override
            public String get(MarkedRecord instance) {
                return instance.typeName;
            }

            @Override
            public void set(MarkedRecord instance, String value) {
                // A null typeName is stored as is, with no guard.
                instance.typeName = value;
            }
        });
        typeNameBuilder.b("typeName");
        typeNameBuilder.b(new w<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$typeName_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$typeName_state = value;
            }
        });
        typeNameBuilder.a(false);
        typeNameBuilder.e(false);
        typeNameBuilder.c(false);
        typeNameBuilder.d(true);
        typeNameBuilder.f(false);
        TYPE_NAME = typeNameBuilder.O();

        // Named typeBuilder1 because typeBuilder already holds the TYPE attribute builder in this
        // block. Reusing the name would not compile.
        m_2 typeBuilder1 = new m_2<>(MarkedRecord.class, "MARKED_RECORD");

        typeBuilder1.a(BaseMarkedRecord.class);
        typeBuilder1.a(true);
        typeBuilder1.b(false);
        typeBuilder1.c(false);
        typeBuilder1.d(false);
        typeBuilder1.e(false);

        // Builds new instances through the public constructor, so each one gets its own $proxy.
        typeBuilder1.a(new c_2<MarkedRecord>() {
            @Override
            public MarkedRecord get() {
                return new MarkedRecord();
            }
        });

        typeBuilder1.a(new g.b.v.i.a_2<MarkedRecord, g_2<MarkedRecord>>() {
            @Override
            public g_2<MarkedRecord> apply(MarkedRecord instance) {
                return instance.$proxy;
            }
        });

        // Every attribute constant must be assigned before this point, or null is added here. The
        // order of these calls differs from the order of declaration, with UID first and TYPE_NAME
        // last.
        typeBuilder1.a(UID);
        typeBuilder1.a(NUMBER);
        typeBuilder1.a(REPORTED);
        typeBuilder1.a(SOURCE);
        typeBuilder1.a(TIME);
        typeBuilder1.a(COUNT);
        typeBuilder1.a(ID);
        typeBuilder1.a(TYPE);
        typeBuilder1.a(TYPE_NAME);

        $TYPE = typeBuilder1.a();
    }

    /**
     * $TYPE is set in the static block, which finishes before any constructor runs, so the proxy
     * always gets a built type.
     */
    public MarkedRecord() {
        this.$proxy = new g_2<MarkedRecord>(this, $TYPE);
    }

    public int getCount() {
        // intValue() throws NullPointerException if the proxy returns null for COUNT. The same
        // holds for getId, getSource, getType and isReported.
        return this.$proxy.b(COUNT).intValue();
    }

    public int getId() {
        return this.$proxy.b(ID).intValue();
    }

    public String getNumber() {
        // No unboxing, so null reaches the caller. The same holds for getTypeName and getUid.
        return this.$proxy.b(NUMBER);
    }

    public int getSource() {
        return this.$proxy.b(SOURCE).intValue();
    }

    public long getTime() {
        // longValue() throws NullPointerException if the proxy returns null for TIME.
        return this.$proxy.b(TIME).longValue();
    }

    public int getType() {
        return this.$proxy.b(TYPE).intValue();
    }

    public String getTypeName() {
        return this.$proxy.b(TYPE_NAME);
    }

    public String getUid() {
        return this.$proxy.b(UID);
    }

    public boolean isReported() {
        return this.$proxy.b(REPORTED).booleanValue();
    }

    /**
     * This class declares no setId. ID is written through the accessor registered for it above.
     */
    public void setCount(int count) {
        this.$proxy.a(COUNT, Integer.valueOf(count));
    }

    public void setNumber(String number) {
        this.$proxy.a(NUMBER, number);
    }

    public void setReported(boolean reported) {
        this.$proxy.a(REPORTED, Boolean.valueOf(reported));
    }

    public void setSource(int source) {
        this.$proxy.a(SOURCE, Integer.valueOf(source));
    }

    public void setTime(long time) {
        this.$proxy.a(TIME, Long.valueOf(time));
    }

    public void setType(int type) {
        this.$proxy.a(TYPE, Integer.valueOf(type));
    }

    public void setTypeName(String typeName) {
        this.$proxy.a(TYPE_NAME, typeName);
    }

    public void setUid(String uid) {
        this.$proxy.a(UID, uid);
    }

    /**
     * One state slot per attribute, read and written by the matching accessor in the static block.
     * Renaming one means updating that accessor too.
     */
    public PropertyState $id_state;
    public PropertyState $number_state;
    public PropertyState $uid_state;
    public PropertyState $type_state;
    public PropertyState $time_state;
    public PropertyState $count_state;
    public PropertyState $source_state;
    public PropertyState $reported_state;
    public PropertyState $typeName_state;

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both delegate to $proxy, so they agree. Because of instanceof, a
        // subclass instance can compare equal.
        return ((obj instanceof MarkedRecord) && ((MarkedRecord) obj).$proxy.equals(this.$proxy));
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
