/*
 * Describes the MARKED_RECORD table to the requery mapper and exposes its rows as MarkedRecord
 * objects. The static block builds nine query attributes, one per column. Each attribute pairs an
 * accessor for an inherited field with a PropertyState slot declared near the end of the class,
 * and all nine are then combined into $TYPE with a factory and a proxy provider. Each instance
 * wraps itself in an EntityProxy over $TYPE, and every public getter, setter, equals, hashCode and
 * toString goes through that proxy. Class initialization completes the static block before any
 * constructor can read $TYPE.
 */
package com.cylerix.core.module.call.model.db;

import io.requery.Persistable;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.BooleanProperty;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.LongProperty;
import io.requery.proxy.Property;
import io.requery.util.function.Supplier;

import io.requery.proxy.PropertyState;

public class MarkedRecord extends BaseMarkedRecord implements Persistable {

    /**
     * Nine query attributes, each assigned once in the static block. They serve as query terms and
     * as the keys the getters and setters pass to the proxy.
     */
    public static final QueryAttribute<MarkedRecord, Integer> ID;
    public static final QueryAttribute<MarkedRecord, String> NUMBER;
    public static final QueryAttribute<MarkedRecord, String> UID;
    public static final QueryAttribute<MarkedRecord, Integer> TYPE;
    public static final QueryAttribute<MarkedRecord, Long> TIME;
    public static final QueryAttribute<MarkedRecord, Integer> COUNT;
    public static final QueryAttribute<MarkedRecord, Integer> SOURCE;
    public static final QueryAttribute<MarkedRecord, Boolean> REPORTED;
    public static final QueryAttribute<MarkedRecord, String> TYPE_NAME;

    /**
     * Entity metadata for all nine attributes; it is built at the end of the static block once
     * every attribute exists.
     */
    public static final Type<MarkedRecord> $TYPE;
    /**
     * Proxy owned by this instance that handles reads, writes and per-attribute state; it is
     * transient for Java serialization and is returned to requery by the proxy provider.
     */
    public final transient EntityProxy<MarkedRecord> $proxy;


    static {
        AttributeBuilder idBuilder = new AttributeBuilder<>("ID", int.class);
        // Reads and writes the inherited id field directly, bypassing the proxy, so requery can
        // fill it when loading or creating an entity.
        idBuilder.setProperty(new IntProperty<MarkedRecord>() {
            @Override
            public Integer get(MarkedRecord instance) {
                return instance.id;
            }

            @Override
            public void set(MarkedRecord instance, Integer value) {
                // ID is nullable but backed by an int, so a null Integer is ignored: if id held
                // 12, set(instance, null) leaves it at 12.
                if (value != null) {
                    instance.id = value.intValue();
                }
            }

            // getInt and setInt are the unboxed path over the same field as get and set.
            @Override
            public int getInt(MarkedRecord object) {
                return object.id;
            }

            @Override
            public void setInt(MarkedRecord object, int value) {
                object.id = value;
            }
        });
        idBuilder.setPropertyName("id");
        // Keeps requery's PropertyState for id in $id_state, which tells the proxy whether the
        // value was loaded or changed.
        idBuilder.setPropertyState(new Property<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$id_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$id_state = value;
            }
        });
        // Only ID passes true to setKey, setGenerated and setReadOnly. Every other attribute here
        // passes false to setGenerated and setReadOnly.
        idBuilder.setKey(true);
        idBuilder.setGenerated(true);
        idBuilder.setReadOnly(true);
        idBuilder.setLazy(false);
        idBuilder.setNullable(true);
        idBuilder.setUnique(false);
        ID = idBuilder.build();
        AttributeBuilder numberBuilder = new AttributeBuilder<>("NUMBER", String.class);
        // String-backed with no null guard, so a null is stored and getNumber may return null.
        numberBuilder.setProperty(new Property<MarkedRecord, String>() {
            @Override
            public String get(MarkedRecord instance) {
                return instance.number;
            }

            @Override
            public void set(MarkedRecord instance, String value) {
                instance.number = value;
            }
        });
        numberBuilder.setPropertyName("number");
        numberBuilder.setPropertyState(new Property<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$number_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$number_state = value;
            }
        });
        numberBuilder.setGenerated(false);
        numberBuilder.setReadOnly(false);
        numberBuilder.setLazy(false);
        numberBuilder.setNullable(true);
        // NUMBER is the only attribute in this class given setUnique(true). UID and TYPE_NAME,
        // though also strings, pass false.
        numberBuilder.setUnique(true);
        NUMBER = numberBuilder.build();
        // Unlike NUMBER, UID is not marked unique, so several rows may share a uid value.
        AttributeBuilder uidBuilder = new AttributeBuilder<>("UID", String.class);
        // Plain String accessor like NUMBER's; null passes straight into the field.
        uidBuilder.setProperty(new Property<MarkedRecord, String>() {
            @Override
            public String get(MarkedRecord instance) {
                return instance.uid;
            }

            @Override
            public void set(MarkedRecord instance, String value) {
                instance.uid = value;
            }
        });
        uidBuilder.setPropertyName("uid");
        uidBuilder.setPropertyState(new Property<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$uid_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$uid_state = value;
            }
        });
        uidBuilder.setGenerated(false);
        uidBuilder.setReadOnly(false);
        uidBuilder.setLazy(false);
        uidBuilder.setNullable(true);
        uidBuilder.setUnique(false);
        UID = uidBuilder.build();
        // This local AttributeBuilder takes the name typeBuilder, so the TypeBuilder later in the
        // block is named typeBuilder1; renaming either must keep them distinct in this scope.
        AttributeBuilder typeBuilder = new AttributeBuilder<>("TYPE", int.class);
        typeBuilder.setProperty(new IntProperty<MarkedRecord>() {
            @Override
            public Integer get(MarkedRecord instance) {
                return instance.type;
            }

            @Override
            public void set(MarkedRecord instance, Integer value) {
                // The same null guard as ID: if type held 2, a null leaves it at 2 and getType
                // returns 2.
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
        // The property name is type, and its state lives in $type_state.
        typeBuilder.setPropertyName("type");
        typeBuilder.setPropertyState(new Property<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$type_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$type_state = value;
            }
        });
        typeBuilder.setGenerated(false);
        typeBuilder.setReadOnly(false);
        typeBuilder.setLazy(false);
        typeBuilder.setNullable(true);
        typeBuilder.setUnique(false);
        TYPE = typeBuilder.build();
        // Long-backed attribute with getLong and setLong for the unboxed path.
        AttributeBuilder timeBuilder = new AttributeBuilder<>("TIME", long.class);
        timeBuilder.setProperty(new LongProperty<MarkedRecord>() {
            @Override
            public Long get(MarkedRecord instance) {
                return instance.time;
            }

            @Override
            public void set(MarkedRecord instance, Long value) {
                // A null Long is dropped: if time held 1000, set(instance, null) leaves it at 1000
                // and getTime returns 1000.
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
        timeBuilder.setPropertyName("time");
        timeBuilder.setPropertyState(new Property<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$time_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$time_state = value;
            }
        });
        timeBuilder.setGenerated(false);
        timeBuilder.setReadOnly(false);
        timeBuilder.setLazy(false);
        timeBuilder.setNullable(true);
        timeBuilder.setUnique(false);
        TIME = timeBuilder.build();
        // This COUNT uses an uppercase attribute name, whereas ErrorCaller's count attribute is
        // named in lowercase.
        AttributeBuilder countBuilder = new AttributeBuilder<>("COUNT", int.class);
        countBuilder.setProperty(new IntProperty<MarkedRecord>() {
            @Override
            public Integer get(MarkedRecord instance) {
                return instance.count;
            }

            @Override
            public void set(MarkedRecord instance, Integer value) {
                // The int field cannot take null, so a null Integer leaves count unchanged.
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
        countBuilder.setPropertyName("count");
        countBuilder.setPropertyState(new Property<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$count_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$count_state = value;
            }
        });
        countBuilder.setGenerated(false);
        countBuilder.setReadOnly(false);
        countBuilder.setLazy(false);
        countBuilder.setNullable(true);
        countBuilder.setUnique(false);
        COUNT = countBuilder.build();
        // SOURCE follows the same int pattern as TYPE and COUNT, including the null guard on the
        // boxed set.
        AttributeBuilder sourceBuilder = new AttributeBuilder<>("SOURCE", int.class);
        sourceBuilder.setProperty(new IntProperty<MarkedRecord>() {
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
        sourceBuilder.setPropertyName("source");
        sourceBuilder.setPropertyState(new Property<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$source_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$source_state = value;
            }
        });
        sourceBuilder.setGenerated(false);
        sourceBuilder.setReadOnly(false);
        sourceBuilder.setLazy(false);
        sourceBuilder.setNullable(true);
        sourceBuilder.setUnique(false);
        SOURCE = sourceBuilder.build();
        // The attribute name IS_REPORTED differs from the property name reported; the first names
        // the column, and the second names the Java property.
        AttributeBuilder reportedBuilder = new AttributeBuilder<>("IS_REPORTED", boolean.class);
        reportedBuilder.setProperty(new BooleanProperty<MarkedRecord>() {
            @Override
            public Boolean get(MarkedRecord instance) {
                return instance.reported;
            }

            @Override
            public void set(MarkedRecord instance, Boolean value) {
                // A null Boolean is ignored, so reported keeps its previous value; if it was true,
                // isReported still returns true.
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
        reportedBuilder.setPropertyName("reported");
        reportedBuilder.setPropertyState(new Property<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$reported_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$reported_state = value;
            }
        });
        reportedBuilder.setGenerated(false);
        reportedBuilder.setReadOnly(false);
        reportedBuilder.setLazy(false);
        reportedBuilder.setNullable(true);
        reportedBuilder.setUnique(false);
        REPORTED = reportedBuilder.build();
        // TYPE_NAME is string-backed like NUMBER and UID, so nulls are stored; it is not marked
        // unique.
        AttributeBuilder typeNameBuilder = new AttributeBuilder<>("TYPE_NAME", String.class);
        typeNameBuilder.setProperty(new Property<MarkedRecord, String>() {
            @Override
            public String get(MarkedRecord instance) {
                return instance.typeName;
            }

            @Override
            public void set(MarkedRecord instance, String value) {
                instance.typeName = value;
            }
        });
        typeNameBuilder.setPropertyName("typeName");
        typeNameBuilder.setPropertyState(new Property<MarkedRecord, PropertyState>() {
            @Override
            public PropertyState get(MarkedRecord instance) {
                return instance.$typeName_state;
            }

            @Override
            public void set(MarkedRecord instance, PropertyState value) {
                instance.$typeName_state = value;
            }
        });
        typeNameBuilder.setGenerated(false);
        typeNameBuilder.setReadOnly(false);
        typeNameBuilder.setLazy(false);
        typeNameBuilder.setNullable(true);
        typeNameBuilder.setUnique(false);
        TYPE_NAME = typeNameBuilder.build();

        // Maps MarkedRecord to the table MARKED_RECORD and records BaseMarkedRecord, which
        // declares the fields the accessors touch, as the base type.
        TypeBuilder typeBuilder1 = new TypeBuilder<>(MarkedRecord.class, "MARKED_RECORD");

        typeBuilder1.setBaseType(BaseMarkedRecord.class);
        // Cacheable lets requery keep loaded instances in its entity cache; the type is also
        // marked mutable, writable, stateful and not a view.
        typeBuilder1.setCacheable(true);
        typeBuilder1.setImmutable(false);
        typeBuilder1.setReadOnly(false);
        typeBuilder1.setStateless(false);
        typeBuilder1.setView(false);

        // requery calls this factory to create an empty MarkedRecord before filling it from a row;
        // using the constructor gives it a proxy.
        typeBuilder1.setFactory(new Supplier<MarkedRecord>() {
            @Override
            public MarkedRecord get() {
                return new MarkedRecord();
            }
        });

        // Returns the instance's own $proxy, so requery and the getters and setters share one
        // state record.
        typeBuilder1.setProxyProvider(new io.requery.util.function.Function<MarkedRecord, EntityProxy<MarkedRecord>>() {
            @Override
            public EntityProxy<MarkedRecord> apply(MarkedRecord instance) {
                return instance.$proxy;
            }
        });

        // All nine attributes are added here, in an order different from their declaration; only
        // added attributes are part of $TYPE.
        typeBuilder1.addAttribute(UID);
        typeBuilder1.addAttribute(NUMBER);
        typeBuilder1.addAttribute(REPORTED);
        typeBuilder1.addAttribute(SOURCE);
        typeBuilder1.addAttribute(TIME);
        typeBuilder1.addAttribute(COUNT);
        typeBuilder1.addAttribute(ID);
        typeBuilder1.addAttribute(TYPE);
        typeBuilder1.addAttribute(TYPE_NAME);

        $TYPE = typeBuilder1.build();
    }

    /**
     * Binds a fresh proxy to this instance and $TYPE, which class initialization has already
     * built.
     */
    public MarkedRecord() {
        this.$proxy = new EntityProxy<MarkedRecord>(this, $TYPE);
    }

    public int getCount() {
        // The proxy fetches COUNT through its registered property and returns an Integer, which is
        // unboxed to int.
        return this.$proxy.get(COUNT).intValue();
    }

    /**
     * There is no setId because ID is generated and read-only; its value comes in through the
     * IntProperty set or setInt.
     */
    public int getId() {
        return this.$proxy.get(ID).intValue();
    }

    public String getNumber() {
        // Can return null, since NUMBER is nullable and its property stores null unchanged.
        return this.$proxy.get(NUMBER);
    }

    public int getSource() {
        return this.$proxy.get(SOURCE).intValue();
    }

    public long getTime() {
        // The proxy returns a Long from the TIME property, and it is unboxed to long here.
        return this.$proxy.get(TIME).longValue();
    }

    public int getType() {
        return this.$proxy.get(TYPE).intValue();
    }

    public String getTypeName() {
        // Like getUid and getNumber, this returns the String as stored, including null.
        return this.$proxy.get(TYPE_NAME);
    }

    public String getUid() {
        return this.$proxy.get(UID);
    }

    public boolean isReported() {
        // The Boolean from the proxy is unboxed; the BooleanProperty getter boxes the boolean
        // field.
        return this.$proxy.get(REPORTED).booleanValue();
    }

    public void setCount(int count) {
        // The int is boxed and handed to the proxy, which writes the field through COUNT's
        // property and updates $count_state.
        this.$proxy.set(COUNT, Integer.valueOf(count));
    }

    public void setNumber(String number) {
        // Accepts null; NUMBER is unique, so storing a value that another row already holds would
        // clash at the table level.
        this.$proxy.set(NUMBER, number);
    }

    public void setReported(boolean reported) {
        this.$proxy.set(REPORTED, Boolean.valueOf(reported));
    }

    public void setSource(int source) {
        this.$proxy.set(SOURCE, Integer.valueOf(source));
    }

    public void setTime(long time) {
        this.$proxy.set(TIME, Long.valueOf(time));
    }

    public void setType(int type) {
        this.$proxy.set(TYPE, Integer.valueOf(type));
    }

    public void setTypeName(String typeName) {
        // Accepts null, which the TYPE_NAME property stores as is.
        this.$proxy.set(TYPE_NAME, typeName);
    }

    public void setUid(String uid) {
        // Accepts null; UID has no uniqueness flag, so duplicate values are allowed.
        this.$proxy.set(UID, uid);
    }

    /**
     * One backing slot per attribute for the PropertyState accessors registered in the static
     * block; the proxy reads and updates these.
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
        // True only for another MarkedRecord whose proxy equals this one's; null fails instanceof
        // and yields false.
        return ((obj instanceof MarkedRecord) && ((MarkedRecord) obj).$proxy.equals(this.$proxy));
    }

    @Override
    public int hashCode() {
        // Delegating to the proxy keeps hashCode consistent with equals.
        return this.$proxy.hashCode();
    }

    @Override
    public String toString() {
        // The text comes from the proxy rather than from the fields.
        return this.$proxy.toString();
    }
}
