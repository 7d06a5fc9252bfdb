// Stand-in for io.realm.RealmQuery (Realm Java): conditions on model fields, named as the model
// declares them, evaluated over the store (or a results/list) when findAll / findFirst runs.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public class RealmQuery<E> {

    private final Realm realm;
    private final Supplier<List<E>> source;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Supplier<List<E>> source) {
        this.realm = realm;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value);
    }

    /**
     * Field names are checked only when findAll or findFirst compares an object, so an unknown
     * name passes unnoticed on empty data, unlike Realm, which throws IllegalArgumentException in
     * equalTo itself.
     */
    private RealmQuery<E> addCondition(String fieldName, Object value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (E object : source.get()) {
            if (matches(object)) {
                matches.add(object);
            }
        }
        return new RealmResults<>(realm, matches);
    }

    /**
     * The first object that matches, or null when none does.
     */
    public E findFirst() {
        for (E object : source.get()) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    private boolean matches(E object) {
        for (int i = 0; i < fieldNames.size(); i++) {
            if (!Objects.equals(Realm.fieldValue(object, fieldNames.get(i)), values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
