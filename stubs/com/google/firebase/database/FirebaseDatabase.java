package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client, whose server cannot be had here: the
 * database is a local JSON file named by the system property {@code firebase.database.file} or
 * the environment variable {@code FIREBASE_DATABASE_FILE} (default
 * {@code stubs/firebase-database.json}).
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * The path is not checked here; Firebase throws on invalid path characters.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    static String dataFile() {
        String file = System.getProperty("firebase.database.file");
        if (file == null) {
            file = System.getenv("FIREBASE_DATABASE_FILE");
        }
        return file != null ? file : "stubs/firebase-database.json";
    }
}
