package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's RealmResults: the objects a query found, as a list. Inside a write
 * transaction they are the transaction's own objects, and deleteFromRealm removes one from the
 * store as well as from the list.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    /**
     * Unlike Realm's results, this list can be changed with add and remove.
     */
    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public void deleteFromRealm(int location) {
        realm.checkInTransaction();
        E object = remove(location);
        realm.delete(clazz, object);
    }
}
