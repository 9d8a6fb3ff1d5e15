package com.google.firebase.database;

/** Stand-in for a Firebase read error. */
public class DatabaseError {
    DatabaseError() {
    }
}
