// Stand-in for Realm's DynamicRealm (see io.realm.Realm): the stored rows of a file as read, before
// they become model objects, handed to the RealmMigration.
package io.realm;

import com.google.gson.JsonObject;

/**
 * Only getSchema is offered here, while Realm's DynamicRealm can also query and create objects.
 */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(JsonObject tables) {
        schema = new RealmSchema(tables);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
