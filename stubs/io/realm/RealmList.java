// Stand-in for Realm's RealmList (see io.realm.Realm): a plain list of model objects.
package io.realm;

import java.util.ArrayList;

/**
 * A plain ArrayList here, not a managed Realm list.
 */
public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
