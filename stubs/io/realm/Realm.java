/*
 * Stand-in for Realm (io.realm), whose served library needs Android-native libraries and a
 * bytecode transformer, neither of which runs on the JVM. It has only the members this app calls.
 * The rows are the model objects themselves, one list per class (RealmStore), shared by all open
 * instances on a file, and written with Gson to that file in the app's files directory, with the
 * schema version, on each commit. A file of a lower version is migrated when it is opened.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<File, RealmStore> stores = new HashMap<>();

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        Realm.context = context.getApplicationContext();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static File filesDir() {
        return context.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Instances open at the same time share the rows; once all are closed the file is read anew. */
    public static synchronized Realm getDefaultInstance() {
        // Instances on every thread share the same row objects here, so changes show before
        // commit, unlike Realm, whose instances are thread-confined.
        RealmStore store = stores.get(defaultConfiguration.file);
        if (store == null) {
            store = new RealmStore(defaultConfiguration);
            stores.put(defaultConfiguration.file, store);
        }
        store.instances++;
        return new Realm(store);
    }

    public void close() {
        synchronized (Realm.class) {
            if (!closed && --store.instances == 0) {
                stores.remove(store.configuration.file);
            }
            closed = true;
        }
    }

    boolean isClosed() {
        return closed;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** One write transaction at a time per file; the others wait. */
    public void beginTransaction() {
        // A second call on the same thread nests silently here, where Realm throws
        // IllegalStateException.
        store.lock.lock();
    }

    public void commitTransaction() {
        try {
            synchronized (store) {
                store.save();
            }
        } finally {
            store.lock.unlock();
        }
    }

    /** Adds a copy of the object, and of the objects it links to that are not stored yet. */
    public <E extends RealmObject> E copyToRealm(E object) {
        // The returned row is a plain object that can be changed outside a transaction, unlike
        // Realm's managed objects.
        checkInTransaction();
        synchronized (store) {
            return store.copy(object, false);
        }
    }

    /** Like copyToRealm, but a row with the same primary key is updated instead. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        synchronized (store) {
            return store.copy(object, true);
        }
    }

    void delete(List<? extends RealmObject> rows) {
        checkInTransaction();
        synchronized (store) {
            store.delete(rows);
        }
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (store) {
            return new ArrayList<>((List<E>) store.table(clazz));
        }
    }

    private void checkInTransaction() {
        if (!store.lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
