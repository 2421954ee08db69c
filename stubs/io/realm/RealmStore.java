// Part of the Realm stand-in (see io.realm.Realm): the rows of one file, and its reading, writing
// and migration. Fields are the model classes' own, less static, transient and @Ignore ones; a link
// to another model object is kept in the file as its row number in that class's list.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Gson gson = new GsonBuilder().serializeNulls()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override public void write(JsonWriter out, Date date) throws IOException {
                    out.value(date.getTime());
                }

                @Override public Date read(JsonReader in) throws IOException {
                    return new Date(in.nextLong());
                }
            }.nullSafe())
            .create();

    final RealmConfiguration configuration;
    final ReentrantLock lock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    int instances;

    RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
        if (!configuration.file.exists()) {
            return;
        }
        JsonObject root;
        try (Reader reader = new FileReader(configuration.file)) {
            root = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + configuration.file, e);
        }
        long version = root.get("version").getAsLong();
        JsonObject rows = root.getAsJsonObject("tables");
        // With no migration set, a lower file version is simply read here, where Realm throws
        // RealmMigrationNeededException, and a higher file version is accepted and rewritten,
        // where Realm throws IllegalArgumentException.
        if (version < configuration.schemaVersion && configuration.migration != null) {
            configuration.migration.migrate(new DynamicRealm(rows), version, configuration.schemaVersion);
        }
        read(rows);
        if (version != configuration.schemaVersion) {
            save();
        }
    }

    List<RealmObject> table(Class<?> type) {
        return tables.computeIfAbsent(type, key -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copy(E object, boolean update) {
        if (isStored(object)) {
            return object;
        }
        // A class without a primary key gets a new row even when updating, where Realm's
        // copyToRealmOrUpdate throws IllegalArgumentException.
        Field key = primaryKey(object.getClass());
        RealmObject row = null;
        for (RealmObject stored : table(object.getClass())) {
            if (key != null && Objects.equals(value(key, stored), value(key, object))) {
                row = stored;
            }
        }
        if (row != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + value(key, object));
        }
        if (row == null) {
            row = newInstance(object.getClass());
            table(object.getClass()).add(row);
        }
        for (Field field : fields(object.getClass())) {
            Object value = value(field, object);
            set(field, row, isLink(field) && value != null ? copy((RealmObject) value, update) : value);
        }
        return (E) row;
    }

    /** Links to a deleted row become null. */
    void delete(List<? extends RealmObject> rows) {
        for (RealmObject row : rows) {
            table(row.getClass()).removeIf(stored -> stored == row);
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject stored : table) {
                for (Field field : fields(stored.getClass())) {
                    if (isLink(field) && rows.contains(value(field, stored))) {
                        set(field, stored, null);
                    }
                }
            }
        }
    }

    void save() {
        // A stored object linked to one that is not stored yet stores it, as Realm's setters do.
        for (List<RealmObject> table : new ArrayList<>(tables.values())) {
            for (int i = 0; i < table.size(); i++) {
                for (Field field : fields(table.get(i).getClass())) {
                    Object value = value(field, table.get(i));
                    if (isLink(field) && value != null && !isStored(value)) {
                        set(field, table.get(i), copy((RealmObject) value, true));
                    }
                }
            }
        }
        JsonObject json = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmObject object : table.getValue()) {
                JsonObject row = new JsonObject();
                for (Field field : fields(table.getKey())) {
                    Object value = value(field, object);
                    row.add(field.getName(), isLink(field) && value != null
                            ? new JsonPrimitive(indexOf(table(field.getType()), value)) : gson.toJsonTree(value));
                }
                rows.add(row);
            }
            json.add(table.getKey().getName(), rows);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", configuration.schemaVersion);
        root.add("tables", json);
        try (Writer writer = new FileWriter(configuration.file)) {
            gson.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + configuration.file, e);
        }
    }

    /** Every field the class keeps must be in the file, else the file needs a migration. */
    private void read(JsonObject json) {
        // Fields in the file that the class lacks are ignored and a missing one throws
        // IllegalStateException, whereas Realm throws RealmMigrationNeededException for both.
        Map<RealmObject, JsonObject> rows = new IdentityHashMap<>();
        for (Map.Entry<String, JsonElement> table : json.entrySet()) {
            Class<?> type;
            try {
                type = Class.forName(table.getKey());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No model class " + table.getKey(), e);
            }
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                RealmObject object = newInstance(type);
                table(type).add(object);
                rows.put(object, row.getAsJsonObject());
            }
        }
        for (Map.Entry<RealmObject, JsonObject> row : rows.entrySet()) {
            for (Field field : fields(row.getKey().getClass())) {
                JsonElement value = row.getValue().get(field.getName());
                if (value == null) {
                    throw new IllegalStateException("Migration is required: " + field + " is not in " + configuration.file);
                }
                set(field, row.getKey(), !isLink(field) ? gson.fromJson(value, field.getGenericType())
                        : value.isJsonNull() ? null : table(field.getType()).get(value.getAsInt()));
            }
        }
    }

    private boolean isStored(Object object) {
        return indexOf(table(object.getClass()), object) >= 0;
    }

    private static int indexOf(List<RealmObject> table, Object object) {
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    private static RealmObject newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type + " needs a constructor without arguments", e);
        }
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()
                    && !field.isAnnotationPresent(Ignore.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + type.getSimpleName());
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static boolean isLink(Field field) {
        return RealmObject.class.isAssignableFrom(field.getType());
    }

    static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
