package com.ralvoro.stickermaker;

import android.app.Application;

import io.realm.Realm;

/**
 * Opens the Realm store for the whole app before any screen or view model uses it.
 */
public class StickerMakerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm calls fail until Realm.init has run, so this stays in onCreate.
        Realm.init(this);
    }
}
