/*
 * Describes the ERR_CALLER table to the requery mapper and exposes its rows as ErrorCaller
 * objects. The static block builds one query attribute per column. Each attribute pairs an
 * accessor for an inherited field with a PropertyState slot declared near the end of the class,
 * and the attributes are then combined into $TYPE along with a factory and a proxy provider. Every
 * instance creates its own EntityProxy over $TYPE, and all public getters, setters, equals,
 * hashCode and toString go through that proxy rather than the fields. Class initialization runs
 * the static block before any constructor, which matters because the constructor reads $TYPE.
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

public class ErrorCaller extends BaseErrorCaller implements Persistable {
    /**
     * Each query attribute is assigned exactly once in the static block below. The same objects
     * serve both in requery queries and as the keys the getters and setters pass to the proxy.
     */
    public static final QueryAttribute<ErrorCaller, Integer> ID;
    public static final QueryAttribute<ErrorCaller, String> NUMBER;
    public static final QueryAttribute<ErrorCaller, Long> LAST_UPDATE;
    public static final QueryAttribute<ErrorCaller, Boolean> OFFLINE;
    public static final QueryAttribute<ErrorCaller, Integer> COUNT;

    /**
     * Entity metadata holding all five attributes; it is built last in the static block because it
     * needs every attribute to exist first.
     */
    public static final Type<ErrorCaller> $TYPE;
    /**
     * Proxy owned by this instance that carries attribute reads, writes and state; transient keeps
     * it out of Java serialization, and the proxy provider below hands it to requery.
     */
    public final transient EntityProxy<ErrorCaller> $proxy;

    static {
        AttributeBuilder idBuilder = new AttributeBuilder<>("ID", int.class);
        // Reads and writes the inherited id field directly, without the proxy, so requery can fill
        // the field when it loads or creates an entity.
        idBuilder.setProperty(new IntProperty<ErrorCaller>() {
            @Override
            public Integer get(ErrorCaller instance) {
                return instance.id;
            }

            @Override
            public void set(ErrorCaller instance, Integer value) {
                // ID is declared nullable below, but the field is an int, so a null Integer is
                // dropped: if id held 7, set(instance, null) leaves it at 7 and getId still
                // returns 7.
                if (value != null) {
                    instance.id = value.intValue();
                }
            }

            // getInt and setInt are the unboxed path; they touch the same field as get and set.
            @Override
            public int getInt(ErrorCaller object) {
                return object.id;
            }

            @Override
            public void setInt(ErrorCaller object, int value) {
                object.id = value;
            }
        });
        idBuilder.setPropertyName("id");
        // Keeps requery's PropertyState for id in $id_state, which lets the proxy tell whether the
        // value was loaded or modified.
        idBuilder.setPropertyState(new Property<ErrorCaller, PropertyState>() {
            @Override
            public PropertyState get(ErrorCaller instance) {
                return instance.$id_state;
            }

            @Override
            public void set(ErrorCaller instance, PropertyState value) {
                instance.$id_state = value;
            }
        });
        // Only ID passes true to setKey, setGenerated and setReadOnly. The other attributes pass false
        // to setGenerated and setReadOnly.
        idBuilder.setKey(true);
        idBuilder.setGenerated(true);
        idBuilder.setReadOnly(true);
        idBuilder.setLazy(false);
        idBuilder.setNullable(true);
        idBuilder.setUnique(false);
        ID = idBuilder.build();
        AttributeBuilder numberBuilder = new AttributeBuilder<>("NUMBER", String.class);
        // String-backed, so there is no null guard: a null is stored as is, and getNumber can then
        // return null.
        numberBuilder.setProperty(new Property<ErrorCaller, String>() {
            @Override
            public String get(ErrorCaller instance) {
                return instance.number;
            }

            @Override
            public void set(ErrorCaller instance, String value) {
                instance.number = value;
            }
        });
        numberBuilder.setPropertyName("number");
        numberBuilder.setPropertyState(new Property<ErrorCaller, PropertyState>() {
            @Override
            public PropertyState get(ErrorCaller instance) {
                return instance.$number_state;
            }

            @Override
            public void set(ErrorCaller instance, PropertyState value) {
                instance.$number_state = value;
            }
        });
        numberBuilder.setGenerated(false);
        numberBuilder.setReadOnly(false);
        numberBuilder.setLazy(false);
        numberBuilder.setNullable(true);
        // NUMBER is the only attribute in this class given setUnique(true).
        numberBuilder.setUnique(true);
        NUMBER = numberBuilder.build();
        // The LAST_UPDATE property follows the same pattern as ID, with a long field, getLong and
        // setLong for the unboxed path, and a null guard on the boxed set.
        AttributeBuilder lastUpdateBuilder = new AttributeBuilder<>("LAST_UPDATE", long.class);
        lastUpdateBuilder.setProperty(new LongProperty<ErrorCaller>() {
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
        lastUpdateBuilder.setPropertyName("lastUpdate");
        lastUpdateBuilder.setPropertyState(new Property<ErrorCaller, PropertyState>() {
            @Override
            public PropertyState get(ErrorCaller instance) {
                return instance.$lastUpdate_state;
            }

            @Override
            public void set(ErrorCaller instance, PropertyState value) {
                instance.$lastUpdate_state = value;
            }
        });
        lastUpdateBuilder.setGenerated(false);
        lastUpdateBuilder.setReadOnly(false);
        lastUpdateBuilder.setLazy(false);
        lastUpdateBuilder.setNullable(true);
        lastUpdateBuilder.setUnique(false);

        LAST_UPDATE = lastUpdateBuilder.build();

        // The attribute name IS_OFFLINE differs from the property name offline given to
        // setPropertyName. The first names the column, and the second names the Java property.
        AttributeBuilder offlineBuilder = new AttributeBuilder<>("IS_OFFLINE", boolean.class);
        offlineBuilder.setProperty(new BooleanProperty<ErrorCaller>() {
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
        offlineBuilder.setPropertyName("offline");
        offlineBuilder.setPropertyState(new Property<ErrorCaller, PropertyState>() {
            @Override
            public PropertyState get(ErrorCaller instance) {
                return instance.$offline_state;
            }

            @Override
            public void set(ErrorCaller instance, PropertyState value) {
                instance.$offline_state = value;
            }
        });
        offlineBuilder.setGenerated(false);
        offlineBuilder.setReadOnly(false);
        offlineBuilder.setLazy(false);
        offlineBuilder.setNullable(true);
        offlineBuilder.setUnique(false);

        OFFLINE = offlineBuilder.build();

        // This attribute name is lowercase count, unlike the uppercase names of the other
        // attributes in this class.
        AttributeBuilder countBuilder = new AttributeBuilder<>("count", int.class);
        countBuilder.setProperty(new IntProperty<ErrorCaller>() {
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
        countBuilder.setPropertyName("count");
        countBuilder.setPropertyState(new Property<ErrorCaller, PropertyState>() {
            @Override
            public PropertyState get(ErrorCaller instance) {
                return instance.$count_state;
            }

            @Override
            public void set(ErrorCaller instance, PropertyState value) {
                instance.$count_state = value;
            }
        });
        countBuilder.setGenerated(false);
        countBuilder.setReadOnly(false);
        countBuilder.setLazy(false);
        countBuilder.setNullable(true);
        countBuilder.setUnique(false);

        COUNT = countBuilder.build();

        // Maps ErrorCaller to the table ERR_CALLER and records BaseErrorCaller, which holds the
        // fields the accessors touch, as the base type.
        TypeBuilder typeBuilder = new TypeBuilder<>(ErrorCaller.class, "ERR_CALLER");

        typeBuilder.setBaseType(BaseErrorCaller.class);
        // Cacheable lets requery keep loaded instances in its entity cache; the type is also
        // marked mutable, writable, stateful and not a view.
        typeBuilder.setCacheable(true);
        typeBuilder.setImmutable(false);
        typeBuilder.setReadOnly(false);
        typeBuilder.setStateless(false);
        typeBuilder.setView(false);

        // requery calls this factory to create an empty ErrorCaller before filling it from a row;
        // going through the constructor gives each instance its proxy.
        typeBuilder.setFactory(new Supplier<ErrorCaller>() {
            @Override
            public ErrorCaller get() {
                return new ErrorCaller();
            }
        });

        // Returns the instance's own $proxy, so the attribute state tracked there is the state
        // requery works with.
        typeBuilder.setProxyProvider(new io.requery.util.function.Function<ErrorCaller, EntityProxy<ErrorCaller>>() {
            @Override
            public EntityProxy<ErrorCaller> apply(ErrorCaller instance) {
                return instance.$proxy;
            }
        });

        // Only attributes added here become part of $TYPE; a QueryAttribute that was built but not
        // added would not be mapped.
        typeBuilder.addAttribute(NUMBER);
        typeBuilder.addAttribute(LAST_UPDATE);
        typeBuilder.addAttribute(COUNT);
        typeBuilder.addAttribute(ID);
        typeBuilder.addAttribute(OFFLINE);

        $TYPE = typeBuilder.build();
    }

    /**
     * Binds a new proxy to this instance and $TYPE.
     */
    public ErrorCaller() {
        this.$proxy = new EntityProxy<ErrorCaller>(this, $TYPE);
    }

    public int getCount() {
        // The proxy resolves COUNT through its registered property and returns an Integer, which
        // is unboxed to int here.
        return this.$proxy.get(COUNT).intValue();
    }

    /**
     * No setter exists for ID because it is generated and read-only; its value arrives through the
     * IntProperty set or setInt above.
     */
    public int getId() {
        return this.$proxy.get(ID).intValue();
    }

    public long getLastUpdate() {
        return this.$proxy.get(LAST_UPDATE).longValue();
    }

    public String getNumber() {
        return this.$proxy.get(NUMBER);
    }

    public boolean isOffline() {
        return this.$proxy.get(OFFLINE).booleanValue();
    }

    public void setCount(int count) {
        // The int is boxed and passed to the proxy, which writes the field through the COUNT
        // property and updates $count_state.
        this.$proxy.set(COUNT, Integer.valueOf(count));
    }

    public void setLastUpdate(long lastUpdate) {
        this.$proxy.set(LAST_UPDATE, Long.valueOf(lastUpdate));
    }

    public void setNumber(String number) {
        // NUMBER is nullable and its property has no guard, so null is accepted here; the
        // attribute is also marked unique.
        this.$proxy.set(NUMBER, number);
    }

    public void setOffline(boolean offline) {
        this.$proxy.set(OFFLINE, Boolean.valueOf(offline));
    }

    /**
     * One backing slot per attribute for the PropertyState accessors registered in the static
     * block.
     */
    public PropertyState $id_state;
    public PropertyState $number_state;
    public PropertyState $lastUpdate_state;
    public PropertyState $offline_state;
    public PropertyState $count_state;

    @Override
    public boolean equals(Object obj) {
        // True only for another ErrorCaller whose proxy equals this one's; null fails the
        // instanceof test and yields false.
        return ((obj instanceof ErrorCaller) && ((ErrorCaller) obj).$proxy.equals(this.$proxy));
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
