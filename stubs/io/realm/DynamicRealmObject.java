// Stand-in for Realm's DynamicRealmObject (see io.realm.Realm): one stored row, read and written by
// field name while a file is migrated.
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class DynamicRealmObject {
    private final JsonObject row;

    DynamicRealmObject(JsonObject row) {
        this.row = row;
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        // Numbers come back as Gson's Number here, not as the Long that Realm returns.
        JsonElement value = row.get(fieldName);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return (E) (primitive.isBoolean() ? (Object) primitive.getAsBoolean()
                : primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString());
    }

    public int getInt(String fieldName) {
        return row.get(fieldName).getAsInt();
    }

    public void setString(String fieldName, String value) {
        // An unknown name adds the field here, where Realm throws.
        row.addProperty(fieldName, value);
    }
}
