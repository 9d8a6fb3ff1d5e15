package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Stand-in for a Firebase database path: reads that path from the local data file. The file does
 * not change while the app runs, so each listener gets one answer, unless it is removed first.
 */
public class DatabaseReference {
    private static final Set<ValueEventListener> LISTENING = Collections.newSetFromMap(new IdentityHashMap<>());
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** Reads the node now and delivers it, or the read error, on the main thread. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        LISTENING.add(listener);
        Handler main = new Handler(Looper.getMainLooper());
        // Reads the file on the calling thread, which Firebase does not block; only delivery waits
        // for the main thread.
        try (Reader reader = new InputStreamReader(new FileInputStream(FirebaseDatabase.dataFile()), StandardCharsets.UTF_8)) {
            JsonElement node = JsonParser.parseReader(reader);
            for (String child : path.split("/")) {
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(child) : null;
            }
            final DataSnapshot snapshot = new DataSnapshot(node);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (LISTENING.contains(listener)) {
                        listener.onDataChange(snapshot);
                    }
                }
            });
        } catch (IOException | JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            final DatabaseError error = new DatabaseError();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (LISTENING.remove(listener)) {
                        listener.onCancelled(error);
                    }
                }
            });
        }
        return listener;
    }

    /** Delivers one answer, after which the listener is removed. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                removeEventListener(this);
                listener.onDataChange(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                listener.onCancelled(error);
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        LISTENING.remove(listener);
    }
}
