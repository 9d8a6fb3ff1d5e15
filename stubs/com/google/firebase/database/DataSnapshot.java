package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/** Stand-in for a Firebase snapshot: one node of the local data file. */
public class DataSnapshot {
    private final JsonElement node;

    DataSnapshot(JsonElement node) {
        this.node = node;
    }

    /** Maps the node onto the class by field name; a missing node gives null. */
    public <T> T getValue(Class<T> valueType) {
        if (node == null || node.isJsonNull()) {
            return null;
        }
        return new Gson().fromJson(node, valueType);
    }
}
