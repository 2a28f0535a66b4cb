/*
 * Builds the requery metadata for callers by hand in a static initializer: one attribute per
 * persisted field, then the CALLER type that holds them. CallDatabaseModule reads this type to
 * create the table, to read rows and to write values. Each instance owns an EntityProxy over
 * $TYPE, and every getter and setter goes through that proxy by attribute. Each attribute's
 * accessors reach the inherited package-private field and its PropertyState slot directly.
 * Attributes must be built before $TYPE, and $TYPE before any constructor call; Java class
 * initialisation ensures this order.
 */
package com.cylerix.core.module.call.model.db;

import io.requery.Persistable;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Supplier;

import org.xdty.phone.number.model.Type;

/**
 * Persisted entity built from BaseCaller, in the same form as ErrorCaller and MarkedRecord: field
 * values go through $proxy, each static attribute pairs a column name with accessors for one
 * inherited field and one PropertyState slot.
 */
public class Caller extends BaseCaller implements Persistable {
    /**
     * Each attribute's name is also its column name. CallDatabaseModule uses it in selections,
     * e.g. NUMBER.getName() + "=?".
     */
    public static final QueryAttribute<Caller, Integer> ID;
    public static final QueryAttribute<Caller, String> NUMBER;
    public static final QueryAttribute<Caller, String> NAME;
    public static final QueryAttribute<Caller, Type> TYPE;
    public static final QueryAttribute<Caller, Integer> COUNT;
    public static final QueryAttribute<Caller, Integer> SOURCE;
    public static final QueryAttribute<Caller, String> GEO;

    /**
     * $TYPE is metadata shared by all instances. $proxy is per instance and transient, so it is
     * left out of Java serialisation.
     */
    public static final io.requery.meta.Type<Caller> $TYPE;
    public final transient EntityProxy<Caller> $proxy;

    static {
        // int.class makes createTableSql choose INTEGER and makes readNumber hand back an Integer.
        AttributeBuilder idBuilder = new AttributeBuilder<>("ID", int.class);
        // IntProperty offers boxed and primitive access to the same int field. The boxed setter
        // ignores null, because an int field cannot hold it, so the previous value (0 on a new
        // instance) stays.
        idBuilder.setProperty(new IntProperty<Caller>() {
            @Override
            public Integer get(Caller instance) {
                return instance.id;
            }

            @Override
            public void set(Caller instance, Integer value) {
                if (value != null) {
                    instance.id = value;
                }
            }

            @Override
            public int getInt(Caller object) {
                return object.id;
            }

            @Override
            public void setInt(Caller object, int value) {
                object.id = value;
            }
        });
        idBuilder.setPropertyName("id");
        // Each attribute gets its own state slot among the $..._state fields.
        idBuilder.setPropertyState(new Property<Caller, PropertyState>() {
            @Override
            public PropertyState get(Caller instance) {
                return instance.$id_state;
            }

            @Override
            public void set(Caller instance, PropertyState value) {
                instance.$id_state = value;
            }
        });
        // Key plus generated means save leaves the column out and then stores the row id SQLite
        // assigns. createTableSql emits PRIMARY KEY AUTOINCREMENT for it.
        idBuilder.setKey(true);
        idBuilder.setGenerated(true);
        idBuilder.setReadOnly(true);
        idBuilder.setLazy(false);
        idBuilder.setNullable(true);
        idBuilder.setUnique(false);
        ID = idBuilder.build();

        // This column holds the toKey form of the number once CallDatabaseModule has saved it.
        AttributeBuilder numberBuilder = new AttributeBuilder<>("NUMBER", String.class);
        numberBuilder.setProperty(new Property<Caller, String>() {
            @Override
            public String get(Caller instance) {
                return instance.number;
            }

            @Override
            public void set(Caller instance, String value) {
                instance.number = value;
            }
        });
        numberBuilder.setPropertyName("number");
        numberBuilder.setPropertyState(new Property<Caller, PropertyState>() {
            @Override
            public PropertyState get(Caller instance) {
                return instance.$number_state;
            }

            @Override
            public void set(Caller instance, PropertyState value) {
                instance.$number_state = value;
            }
        });
        numberBuilder.setGenerated(false);
        numberBuilder.setReadOnly(false);
        numberBuilder.setLazy(false);
        numberBuilder.setNullable(true);
        // Unique gives the column a UNIQUE constraint. Because of it, save's CONFLICT_REPLACE
        // replaces the row with the same number instead of adding a second one.
        numberBuilder.setUnique(true);
        NUMBER = numberBuilder.build();

        AttributeBuilder nameBuilder = new AttributeBuilder<>("NAME", String.class);
        nameBuilder.setProperty(new Property<Caller, String>() {
            @Override
            public String get(Caller instance) {
                return instance.name;
            }

            @Override
            public void set(Caller instance, String value) {
                instance.name = value;
            }
        });
        nameBuilder.setPropertyName("name");
        nameBuilder.setPropertyState(new Property<Caller, PropertyState>() {
            @Override
            public PropertyState get(Caller instance) {
                return instance.$name_state;
            }

            @Override
            public void set(Caller instance, PropertyState value) {
                instance.$name_state = value;
            }
        });
        nameBuilder.setGenerated(false);
        nameBuilder.setReadOnly(false);
        nameBuilder.setLazy(false);
        nameBuilder.setNullable(true);
        nameBuilder.setUnique(false);
        NAME = nameBuilder.build();

        // Type is neither an int, long nor boolean, so its column is TEXT. putValue writes an enum
        // by name() and any other value by toString(), and readValue parses enums by name.
        AttributeBuilder typeBuilder = new AttributeBuilder<>("TYPE", Type.class);
        typeBuilder.setProperty(new Property<Caller, Type>() {
            @Override
            public Type get(Caller instance) {
                return instance.type;
            }

            @Override
            public void set(Caller instance, Type value) {
                instance.type = value;
            }
        });
        typeBuilder.setPropertyName("type");
        typeBuilder.setPropertyState(new Property<Caller, PropertyState>() {
            @Override
            public PropertyState get(Caller instance) {
                return instance.$type_state;
            }

            @Override
            public void set(Caller instance, PropertyState value) {
                instance.$type_state = value;
            }
        });
        typeBuilder.setGenerated(false);
        typeBuilder.setReadOnly(false);
        typeBuilder.setLazy(false);
        typeBuilder.setNullable(true);
        typeBuilder.setUnique(false);
        TYPE = typeBuilder.build();

        // The same null-keeping IntProperty pattern as ID. A NULL cell is skipped by read, and a
        // null passed to the boxed setter leaves the count unchanged.
        AttributeBuilder countBuilder = new AttributeBuilder<>("COUNT", int.class);
        countBuilder.setProperty(new IntProperty<Caller>() {
            @Override
            public Integer get(Caller instance) {
                return instance.count;
            }

            @Override
            public void set(Caller instance, Integer value) {
                if (value != null) {
                    instance.count = value;
                }
            }

            @Override
            public int getInt(Caller object) {
                return object.count;
            }

            @Override
            public void setInt(Caller object, int value) {
                object.count = value;
            }
        });
        countBuilder.setPropertyName("count");
        countBuilder.setPropertyState(new Property<Caller, PropertyState>() {
            @Override
            public PropertyState get(Caller instance) {
                return instance.$count_state;
            }

            @Override
            public void set(Caller instance, PropertyState value) {
                instance.$count_state = value;
            }
        });
        countBuilder.setGenerated(false);
        countBuilder.setReadOnly(false);
        countBuilder.setLazy(false);
        countBuilder.setNullable(true);
        countBuilder.setUnique(false);
        COUNT = countBuilder.build();

        // Stored as INTEGER, like COUNT. CallerRepository copies it from the marked record it
        // uses.
        AttributeBuilder sourceBuilder = new AttributeBuilder<>("SOURCE", int.class);
        sourceBuilder.setProperty(new IntProperty<Caller>() {
            @Override
            public Integer get(Caller instance) {
                return instance.source;
            }

            @Override
            public void set(Caller instance, Integer value) {
                if (value != null) {
                    instance.source = value;
                }
            }

            @Override
            public int getInt(Caller object) {
                return object.source;
            }

            @Override
            public void setInt(Caller object, int value) {
                object.source = value;
            }
        });
        sourceBuilder.setPropertyName("source");
        sourceBuilder.setPropertyState(new Property<Caller, PropertyState>() {
            @Override
            public PropertyState get(Caller instance) {
                return instance.$source_state;
            }

            @Override
            public void set(Caller instance, PropertyState value) {
                instance.$source_state = value;
            }
        });
        sourceBuilder.setGenerated(false);
        sourceBuilder.setReadOnly(false);
        sourceBuilder.setLazy(false);
        sourceBuilder.setNullable(true);
        sourceBuilder.setUnique(false);
        SOURCE = sourceBuilder.build();

        // A plain string column. CallerRepository fills it with the country display name derived
        // from the number's region.
        AttributeBuilder geoBuilder = new AttributeBuilder<>("GEO", String.class);
        geoBuilder.setProperty(new Property<Caller, String>() {
            @Override
            public String get(Caller instance) {
                return instance.geo;
            }

            @Override
            public void set(Caller instance, String value) {
                instance.geo = value;
            }
        });
        geoBuilder.setPropertyName("geo");
        geoBuilder.setPropertyState(new Property<Caller, PropertyState>() {
            @Override
            public PropertyState get(Caller instance) {
                return instance.$geo_state;
            }

            @Override
            public void set(Caller instance, PropertyState value) {
                instance.$geo_state = value;
            }
        });
        geoBuilder.setGenerated(false);
        geoBuilder.setReadOnly(false);
        geoBuilder.setLazy(false);
        geoBuilder.setNullable(true);
        geoBuilder.setUnique(false);
        GEO = geoBuilder.build();

        // "CALLER" is the table name used by query, save and createTableSql. It matches the @Table
        // name of BaseCaller.
        TypeBuilder typeBuilder1 = new TypeBuilder<>(Caller.class, "CALLER");

        typeBuilder1.setBaseType(BaseCaller.class);
        typeBuilder1.setCacheable(true);
        typeBuilder1.setImmutable(false);
        typeBuilder1.setReadOnly(false);
        typeBuilder1.setStateless(false);
        typeBuilder1.setView(false);
        // read calls this factory to get an empty entity, then fills it column by column.
        typeBuilder1.setFactory(new Supplier<Caller>() {
            @Override
            public Caller get() {
                return new Caller();
            }
        });
        // save and read reach every value through the proxy this returns, which is the instance's
        // own $proxy.
        typeBuilder1.setProxyProvider(new io.requery.util.function.Function<Caller, EntityProxy<Caller>>() {
            @Override
            public EntityProxy<Caller> apply(Caller instance) {
                return instance.$proxy;
            }
        });
        // Only attributes added here become columns and get read or saved. A field left out would
        // be neither stored nor loaded.
        typeBuilder1.addAttribute(ID);
        typeBuilder1.addAttribute(NUMBER);
        typeBuilder1.addAttribute(NAME);
        typeBuilder1.addAttribute(TYPE);
        typeBuilder1.addAttribute(COUNT);
        typeBuilder1.addAttribute(SOURCE);
        typeBuilder1.addAttribute(GEO);

        $TYPE = typeBuilder1.build();
    }

    public Caller() {
        // Each instance gets its own proxy over the shared type. It is created after the static
        // block, so $TYPE is already built.
        this.$proxy = new EntityProxy<Caller>(this, $TYPE);
    }

    public int getId() {
        // Unboxes whatever the proxy returns for the attribute.
        return this.$proxy.get(ID).intValue();
    }

    public String getNumber() {
        return this.$proxy.get(NUMBER);
    }

    @Override
    public String getName() {
        return this.$proxy.get(NAME);
    }

    public Type getType() {
        return this.$proxy.get(TYPE);
    }

    public int getCount() {
        return this.$proxy.get(COUNT).intValue();
    }

    public int getSource() {
        return this.$proxy.get(SOURCE).intValue();
    }

    @Override
    public String getGeo() {
        return this.$proxy.get(GEO);
    }

    /**
     * Setters go through the proxy rather than the field, so the proxy also records that
     * property's state in its slot.
     */
    public void setNumber(String number) {
        this.$proxy.set(NUMBER, number);
    }

    public void setName(String name) {
        this.$proxy.set(NAME, name);
    }

    public void setType(Type type) {
        this.$proxy.set(TYPE, type);
    }

    /**
     * The int is boxed because the proxy's set takes an object value.
     */
    public void setCount(int count) {
        this.$proxy.set(COUNT, Integer.valueOf(count));
    }

    public void setSource(int source) {
        this.$proxy.set(SOURCE, Integer.valueOf(source));
    }

    public void setGeo(String geo) {
        this.$proxy.set(GEO, geo);
    }

    /**
     * These slots are reached only through the setPropertyState accessors above. They start null,
     * and read sets each filled column's slot to LOADED.
     */
    public PropertyState $id_state;
    public PropertyState $number_state;
    public PropertyState $name_state;
    public PropertyState $type_state;
    public PropertyState $count_state;
    public PropertyState $source_state;
    public PropertyState $geo_state;

    @Override
    public boolean equals(Object obj) {
        // Equality is decided by the two proxies. An object of any other class is never equal.
        return ((obj instanceof Caller) && ((Caller) obj).$proxy.equals(this.$proxy));
    }

    @Override
    public int hashCode() {
        return this.$proxy.hashCode();
    }

    @Override
    public String toString() {
        // The text comes from the proxy rather than from the fields.
        return this.$proxy.toString();
    }
}
