// Stand-in for Realm's RealmSchema (see io.realm.Realm): the stored classes of a file being
// migrated, looked up by simple class name.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class RealmSchema {
    private final JsonObject tables;

    RealmSchema(JsonObject tables) {
        this.tables = tables;
    }

    /**
     * An unknown class gives an empty schema here, where Realm's get returns null.
     */
    public RealmObjectSchema get(String className) {
        for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
            if (table.getKey().endsWith("." + className)) {
                return new RealmObjectSchema(table.getValue().getAsJsonArray());
            }
        }
        // A class the file has no rows of has nothing to migrate.
        return new RealmObjectSchema(new JsonArray());
    }
}
