package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import stubs.realm.ObjectStore;

/**
 * Stand-in for Realm's Realm: a small working object store, because Realm's Android library needs
 * its Gradle bytecode transformer and its native code for Android and cannot run on the JVM.
 *
 * As in Realm, instances are reference counted per thread and per file: getDefaultInstance on a
 * thread that already has the file open returns that same instance, and only the last close
 * really closes it (and drops a write transaction left open). Writes need a write transaction;
 * a second beginTransaction on an instance already in one throws IllegalStateException.
 * Inside a transaction, queries return the transaction's own objects, so changes made to them
 * are saved by commitTransaction, as with Realm's managed objects; outside one they return fresh
 * copies. Stored objects are always copies: an object changed after it was stored does not change
 * the store until it is stored again. The data lives in stubs.realm.ObjectStore.
 */
public class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    /**
     * Instances are kept per thread, but no method checks the calling thread, unlike Realm, which
     * throws IllegalStateException when an instance is used from another thread.
     */
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private final RealmConfiguration configuration;
    private final ObjectStore store;
    private int referenceCount;
    /** Objects of each class read or written in the open write transaction; null when none. */
    private Map<Class<?>, List<Object>> transaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = ObjectStore.get(configuration.getFile());
    }

    /**
     * Keeps the application context: configurations put their file in its files folder.
     */
    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        applicationContext = application != null ? application : context;
    }

    static synchronized Context getApplicationContext() {
        if (applicationContext == null)
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null)
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first");
        return getInstance(configuration);
    }

    private static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> instances = INSTANCES.get();
        String path = configuration.getFile().getAbsolutePath();
        Realm realm = instances.get(path);
        if (realm == null) {
            realm = new Realm(configuration);
            realm.store.retain();
            try {
                realm.checkSchemaVersion();
            } catch (RuntimeException e) {
                realm.store.release();
                throw e;
            }
            instances.put(path, realm);
        }
        realm.referenceCount++;
        return realm;
    }

    /**
     * Stored data of a lower schema version goes through the configuration's migration, or is
     * deleted when the configuration allows it.
     */
    private void checkSchemaVersion() {
        long storedVersion = store.getSchemaVersion();
        long version = configuration.getSchemaVersion();
        if (storedVersion < 0 || storedVersion == version)
            return;
        if (storedVersion > version)
            throw new IllegalArgumentException("The stored schema version " + storedVersion
                    + " is newer than the configured " + version);
        if (configuration.getMigration() != null)
            configuration.getMigration().migrate(new DynamicRealm(), storedVersion, version);
        else if (configuration.shouldDeleteRealmIfMigrationNeeded())
            store.clear();
        else
            throw new IllegalStateException("Migration is required from version " + storedVersion + " to " + version);
    }

    public void beginTransaction() {
        checkOpen();
        if (transaction != null)
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getFile());
        transaction = new HashMap<>();
    }

    public void commitTransaction() {
        checkInTransaction();
        store.write(transaction, configuration.getSchemaVersion());
        transaction = null;
    }

    /**
     * Lowers the reference count; the last close drops an uncommitted transaction and closes the
     * instance.
     */
    public void close() {
        if (referenceCount <= 0)
            return;
        if (--referenceCount == 0) {
            transaction = null;
            INSTANCES.get().remove(configuration.getFile().getAbsolutePath());
            store.release();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores a copy, replacing the object with the same primary key, and returns the stored copy.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Realm throws IllegalArgumentException for a null object or a class without @PrimaryKey;
        // here null fails with NullPointerException, and an object without a key is appended.
        checkInTransaction();
        E copy = ObjectStore.copy(object);
        upsert(copy);
        return copy;
    }

    /**
     * Stores a copy, replacing the object with the same primary key.
     */
    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        upsert(ObjectStore.copy(object));
    }

    /**
     * A detached deep copy of the given object.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Unlike Realm, which takes only managed objects and throws IllegalArgumentException
        // otherwise, this copies any object.
        checkOpen();
        return ObjectStore.copy(object);
    }

    /**
     * Detached deep copies of the given objects.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E object : objects)
            copies.add(ObjectStore.copy(object));
        return copies;
    }

    @SuppressWarnings("unchecked")
    private void upsert(Object copy) {
        List<Object> table = (List<Object>) table(copy.getClass());
        Field primaryKey = ObjectStore.primaryKey(copy.getClass());
        if (primaryKey != null) {
            try {
                Object key = primaryKey.get(copy);
                for (int i = 0; i < table.size(); ++i) {
                    if (Objects.equals(primaryKey.get(table.get(i)), key)) {
                        table.set(i, copy);
                        return;
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        table.add(copy);
    }

    /**
     * The objects of a class: the transaction's own when in a write transaction, else fresh copies
     * of the committed ones.
     */
    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> clazz) {
        if (transaction == null)
            return store.read(clazz);
        List<Object> table = transaction.get(clazz);
        if (table == null) {
            table = (List<Object>) store.read(clazz);
            transaction.put(clazz, table);
        }
        return (List<E>) table;
    }

    /**
     * Removes one object (the very instance a query returned) from its class in the transaction.
     */
    void delete(Class<?> clazz, Object object) {
        checkInTransaction();
        List<?> table = table(clazz);
        for (int i = 0; i < table.size(); ++i) {
            if (table.get(i) == object) {
                table.remove(i);
                return;
            }
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (transaction == null)
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
    }

    private void checkOpen() {
        if (referenceCount <= 0)
            throw new IllegalStateException("This Realm instance has already been closed");
    }
}
