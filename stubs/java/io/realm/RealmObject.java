package io.realm;

/**
 * Stand-in for Realm's RealmObject, the base class of stored models. The object store
 * (stubs.realm.ObjectStore) keeps plain copies of the models, so the base class needs no member:
 * it must not declare instance fields, because gson serialises the whole class hierarchy.
 */
public abstract class RealmObject {
}
