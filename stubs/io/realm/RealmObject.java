package io.realm;

/** Stand-in for Realm's model base class: models extend it and are stored by {@link Realm}. */
public abstract class RealmObject {
}
