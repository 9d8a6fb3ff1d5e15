package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Realm's query: equality conditions on the stored fields. */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final Map<String, String> equalTo = new LinkedHashMap<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * An unknown field matches nothing here, whereas Realm throws IllegalArgumentException.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        equalTo.put(fieldName, value);
        return this;
    }

    public RealmResults<E> findAll() {
        return Realm.find(clazz, equalTo);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
