// Stand-in for Realm's RealmObjectSchema (see io.realm.Realm): changes the fields of every stored
// row of one class while a file is migrated.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public class RealmObjectSchema {
    private final JsonArray rows;

    RealmObjectSchema(JsonArray rows) {
        this.rows = rows;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    /** Existing rows get the type's default: false or 0 for a primitive, else null. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // A field already there is reset to the default here, where Realm throws.
        JsonElement value = fieldType == boolean.class ? new JsonPrimitive(false)
                : fieldType.isPrimitive() ? new JsonPrimitive(0) : JsonNull.INSTANCE;
        for (JsonElement row : rows) {
            row.getAsJsonObject().add(fieldName, value);
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        for (JsonElement row : rows) {
            row.getAsJsonObject().remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        for (JsonElement row : rows) {
            // A missing field comes out as null under the new name here, where Realm throws.
            row.getAsJsonObject().add(newFieldName, row.getAsJsonObject().remove(currentFieldName));
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (JsonElement row : rows) {
            function.apply(new DynamicRealmObject(row.getAsJsonObject()));
        }
        return this;
    }
}
