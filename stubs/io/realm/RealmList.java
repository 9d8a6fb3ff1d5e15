package io.realm;

import java.util.ArrayList;

/** Stand-in for Realm's list field type: a plain list stored inside its owner's JSON. */
public class RealmList<E> extends ArrayList<E> {
}
