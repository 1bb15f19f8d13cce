package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import stubs.realm.ObjectStore;

/**
 * Stand-in for Realm's RealmQuery: equality conditions on field values (all must hold), then
 * findFirst, findAll or max over the matching objects of one class.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * An unknown field name only fails when an object is matched, so an empty table never fails;
     * Realm throws IllegalArgumentException at once.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    /**
     * The first matching object in stored order, or null.
     */
    public E findFirst() {
        for (E object : realm.table(clazz)) {
            if (matches(object))
                return object;
        }
        return null;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm, clazz);
        for (E object : realm.table(clazz)) {
            if (matches(object))
                results.add(object);
        }
        return results;
    }

    /**
     * Largest value of an integer field among the matching objects, or null when nothing matches.
     */
    public Number max(String fieldName) {
        Long max = null;
        for (E object : realm.table(clazz)) {
            Number value = matches(object) ? (Number) ObjectStore.fieldValue(object, fieldName) : null;
            if (value != null && (max == null || value.longValue() > max))
                max = value.longValue();
        }
        return max;
    }

    private boolean matches(Object object) {
        for (int i = 0; i < fieldNames.size(); ++i) {
            if (!Objects.equals(ObjectStore.fieldValue(object, fieldNames.get(i)), values.get(i)))
                return false;
        }
        return true;
    }
}
