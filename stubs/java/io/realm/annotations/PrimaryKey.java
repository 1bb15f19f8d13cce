package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Realm's PrimaryKey annotation (Realm's Android library can't run on the JVM, see
 * stubs.realm.ObjectStore). Marks the field by which copyToRealmOrUpdate and insertOrUpdate
 * replace a stored object; kept at run time so the store can find it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
