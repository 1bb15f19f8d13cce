package io.realm.internal;

/**
 * Stand-in for Realm's RealmObjectProxy, the interface of the managed subclasses Realm's bytecode
 * transformer generates. This object store keeps plain model objects and generates no
 * subclasses, so nothing implements it; the models only test for it.
 */
public interface RealmObjectProxy {

    /**
     * Gives a managed object its Realm context.
     */
    void realm$injectObjectContext();
}
