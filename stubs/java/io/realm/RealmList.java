package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's RealmList: the list type of to-many model fields. Here a plain ArrayList,
 * stored inside its owner's JSON by stubs.realm.ObjectStore.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }
}
