package stubs.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.RealmList;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Storage behind the io.realm stand-in (Realm's Android library needs its Gradle bytecode
 * transformer and its native code for Android, so it cannot run on the JVM). One ObjectStore per
 * database file: the committed objects of each class, kept as JSON (gson) and written to the file
 * on every commit as {"schemaVersion": n, "tables": {"class name": [objects]}}. Nested model
 * objects and lists are stored inside their owner. The file is read when the store is first used
 * after no Realm had it open, so a file replaced or renamed in between is seen.
 */
public final class ObjectStore {
    private static final Map<String, ObjectStore> STORES = new HashMap<>();
    private static final Gson GSON = new GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .registerTypeAdapter(RealmList.class, (InstanceCreator<RealmList<?>>) type -> new RealmList<>())
            .create();

    private final File file;
    private final Map<String, JsonArray> tables = new HashMap<>();
    private long schemaVersion = -1;
    private boolean loaded;
    private int openCount;

    private ObjectStore(File file) {
        this.file = file;
    }

    /**
     * The one store of this file.
     */
    public static synchronized ObjectStore get(File file) {
        String path = file.getAbsolutePath();
        ObjectStore store = STORES.get(path);
        if (store == null) {
            store = new ObjectStore(file);
            STORES.put(path, store);
        }
        return store;
    }

    /**
     * A Realm opened this store. The first one since none was open makes it read the file again.
     */
    public synchronized void retain() {
        if (openCount++ == 0)
            loaded = false;
    }

    /**
     * A Realm on this store was closed.
     */
    public synchronized void release() {
        if (openCount > 0)
            openCount--;
    }

    /**
     * Schema version of the stored data, or -1 when the file does not exist yet.
     */
    public synchronized long getSchemaVersion() {
        load();
        return schemaVersion;
    }

    /**
     * Forgets every stored object (deleteRealmIfMigrationNeeded); the file follows at the next
     * commit.
     */
    public synchronized void clear() {
        load();
        tables.clear();
    }

    /**
     * Fresh copies of the committed objects of a class, in stored order.
     */
    public synchronized <E> List<E> read(Class<E> type) {
        load();
        List<E> objects = new ArrayList<>();
        JsonArray table = tables.get(type.getName());
        if (table != null) {
            for (JsonElement element : table)
                objects.add(GSON.fromJson(element, type));
        }
        return objects;
    }

    /**
     * Commits the given tables (each replaces the stored table of its class) and writes the file.
     */
    public synchronized void write(Map<Class<?>, List<Object>> changed, long version) {
        load();
        for (Map.Entry<Class<?>, List<Object>> entry : changed.entrySet()) {
            JsonArray table = new JsonArray();
            for (Object object : entry.getValue())
                table.add(GSON.toJsonTree(object, entry.getKey()));
            tables.put(entry.getKey().getName(), table);
        }
        schemaVersion = version;

        JsonObject json = new JsonObject();
        json.addProperty("schemaVersion", schemaVersion);
        JsonObject jsonTables = new JsonObject();
        for (Map.Entry<String, JsonArray> entry : tables.entrySet())
            jsonTables.add(entry.getKey(), entry.getValue());
        json.add("tables", jsonTables);
        try {
            File parent = file.getParentFile();
            if (parent != null)
                parent.mkdirs();
            Files.write(file.toPath(), GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    private void load() {
        if (loaded)
            return;
        tables.clear();
        schemaVersion = -1;
        if (file.exists()) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                JsonObject json = GSON.fromJson(text, JsonObject.class);
                schemaVersion = json.get("schemaVersion").getAsLong();
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("tables").entrySet())
                    tables.put(entry.getKey(), entry.getValue().getAsJsonArray());
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
            }
        }
        loaded = true;
    }

    /**
     * A deep copy of a model object, through gson.
     */
    @SuppressWarnings("unchecked")
    public static <E> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object, object.getClass()), object.getClass());
    }

    /**
     * The value of a field, looked up by name in the object's class and its superclasses.
     */
    public static Object fieldValue(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + object.getClass().getSimpleName());
    }

    /**
     * The field marked @PrimaryKey in a class or its superclasses, or null.
     */
    public static Field primaryKey(Class<?> type) {
        for (; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }
}
