package com.google.firebase.database;

/** Stand-in for the Firebase listener interface. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
