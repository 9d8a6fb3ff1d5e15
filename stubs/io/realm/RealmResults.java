package io.realm;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Realm's query results: detached copies that remember where they are stored. */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final String className;
    private final List<String> keys = new ArrayList<>();

    RealmResults(String className) {
        this.className = className;
    }

    void add(String key, E object) {
        keys.add(key);
        add(object);
    }

    /** Removes these objects from the store; call it inside a transaction so that it is written. */
    public boolean deleteAllFromRealm() {
        // This runs outside a transaction too; Realm throws there.
        Realm.delete(className, keys);
        boolean deleted = !keys.isEmpty();
        keys.clear();
        clear();
        return deleted;
    }
}
