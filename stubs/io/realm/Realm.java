package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Realm Java, whose native core does not load on a desktop JVM. An object store
 * keyed by each model's {@link PrimaryKey} (or a generated key for models without one), kept as
 * Gson JSON in one file of the app's files directory so that the data outlives the process.
 * Objects read from it are detached copies, as Realm's copyFromRealm gives.
 */
public class Realm {
    private static final String FILE_NAME = "default.realm.json";
    private static final Object LOCK = new Object();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor();
    static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Ignore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private static File file;
    /** class name -> (key -> object as JSON) */
    private static Map<String, LinkedHashMap<String, String>> tables = new HashMap<>();
    private volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    /** Names the store file in the app's files directory and loads what it holds. */
    public static void init(Context context) {
        synchronized (LOCK) {
            file = new File(context.getFilesDir(), FILE_NAME);
            tables = new HashMap<>();
            if (file.exists()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    Map<String, LinkedHashMap<String, String>> stored = GSON.fromJson(reader,
                            new TypeToken<Map<String, LinkedHashMap<String, String>>>() {}.getType());
                    if (stored != null) {
                        tables = stored;
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
    }

    /**
     * Each call builds a new instance with its own closed flag, whereas Realm hands out one
     * reference-counted instance per thread and configuration.
     */
    public static Realm getDefaultInstance() {
        if (file == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        return new Realm();
    }

    /** Runs the transaction under the store's lock; it is written to the file only when it completes. */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        run(transaction);
    }

    private void run(Transaction transaction) {
        synchronized (LOCK) {
            Map<String, LinkedHashMap<String, String>> before = new HashMap<>();
            for (Map.Entry<String, LinkedHashMap<String, String>> table : tables.entrySet()) {
                before.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            }
            try {
                transaction.execute(this);
                save();
            } catch (RuntimeException e) {
                tables = before;
                throw e;
            }
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    /**
     * Runs the transaction on a background thread; onSuccess runs on the calling thread's looper
     * unless this instance has been closed by then.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        checkOpen();
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                // A failing transaction is only printed here, as this stub takes no error
                // callback, while Realm's overloads accept an OnError that is told of it.
                try {
                    new Realm().run(transaction);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                if (onSuccess != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!closed) {
                                onSuccess.onSuccess();
                            }
                        }
                    });
                }
            }
        });
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    /**
     * No transaction check is made, unlike Realm, which throws IllegalStateException outside a
     * write transaction, so a write made outside one stays in memory and reaches the file only
     * when a later transaction saves.
     */
    public void insertOrUpdate(RealmObject object) {
        synchronized (LOCK) {
            LinkedHashMap<String, String> table = tables.get(object.getClass().getName());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(object.getClass().getName(), table);
            }
            table.put(keyOf(object), GSON.toJson(object));
        }
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            insertOrUpdate(object);
        }
    }

    /** A detached copy of the object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Any object is copied, managed or not, whereas Realm throws IllegalArgumentException when
        // given an object it does not manage.
        return (E) GSON.fromJson(GSON.toJson(object), object.getClass());
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** The objects of the class whose fields equal the given values, each with its key. */
    static <E extends RealmObject> RealmResults<E> find(Class<E> clazz, Map<String, String> equalTo) {
        synchronized (LOCK) {
            RealmResults<E> results = new RealmResults<>(clazz.getName());
            LinkedHashMap<String, String> table = tables.get(clazz.getName());
            if (table == null) {
                return results;
            }
            for (Map.Entry<String, String> row : table.entrySet()) {
                if (matches(row.getValue(), equalTo)) {
                    results.add(row.getKey(), GSON.fromJson(row.getValue(), clazz));
                }
            }
            return results;
        }
    }

    static void delete(String className, Collection<String> keys) {
        synchronized (LOCK) {
            LinkedHashMap<String, String> table = tables.get(className);
            if (table != null) {
                table.keySet().removeAll(keys);
            }
        }
    }

    private static boolean matches(String json, Map<String, String> equalTo) {
        for (Map.Entry<String, String> condition : equalTo.entrySet()) {
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(condition.getKey());
            if (value == null || value.isJsonNull() || !value.getAsString().equals(condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static String keyOf(RealmObject object) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(PrimaryKey.class) != null) {
                    try {
                        field.setAccessible(true);
                        Object key = field.get(object);
                        // A null key falls through to a random key, so each such write adds a row,
                        // whereas Realm stores one object under a null primary key.
                        if (key != null) {
                            return String.valueOf(key);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return UUID.randomUUID().toString();
    }

    private static void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(tables, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
