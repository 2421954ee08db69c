// Stand-in for Realm's RealmQuery (see io.realm.Realm): conditions on the Java fields of one model
// class, run over its stored objects.
package io.realm;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private Predicate<E> condition = row -> true;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        Field field = RealmStore.field(clazz, fieldName);
        condition = condition.and(row -> test.test(RealmStore.value(field, row)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return where(fieldName, stored -> Arrays.asList(values).contains(stored));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return where(fieldName, Objects::nonNull);
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    public RealmResults<E> findAll() {
        // The results are a snapshot that later commits leave unchanged, unlike Realm's live,
        // auto-updating results.
        RealmResults<E> results = new RealmResults<>(realm);
        for (E row : realm.rows(clazz)) {
            if (condition.test(row)) {
                results.add(row);
            }
        }
        return results;
    }

    /** Null sorts before any value. */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        Field field = RealmStore.field(clazz, fieldName);
        Comparator<Comparable<Object>> values = Comparator.nullsFirst(Comparator.naturalOrder());
        Comparator<E> order = (a, b) -> values.compare((Comparable<Object>) RealmStore.value(field, a),
                (Comparable<Object>) RealmStore.value(field, b));
        RealmResults<E> results = findAll();
        results.sort(sortOrder == Sort.ASCENDING ? order : order.reversed());
        return results;
    }

    /** Null when no object matches. */
    public Number max(String fieldName) {
        // The field's own boxed value comes back, such as an Integer for an int field, where Realm
        // gives a Long.
        Field field = RealmStore.field(clazz, fieldName);
        Number max = null;
        for (E row : findAll()) {
            Number value = (Number) RealmStore.value(field, row);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }
}
