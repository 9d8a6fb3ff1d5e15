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

/** Stand-in for a Firebase database path: reads that path from the local data file. */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** Reads the node now and delivers it, or the read error, on the main thread. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try (Reader reader = new InputStreamReader(new FileInputStream(FirebaseDatabase.dataFile()), StandardCharsets.UTF_8)) {
            JsonElement node = JsonParser.parseReader(reader);
            for (String child : path.split("/")) {
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(child) : null;
            }
            final DataSnapshot snapshot = new DataSnapshot(node);
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        } catch (IOException | JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            final DatabaseError error = new DatabaseError();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
        }
        return listener;
    }
}
