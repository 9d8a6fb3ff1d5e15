package com.ralvoro.stickermaker.models;

import io.realm.RealmObject;

/**
 * The ads setting: while one is stored, the screens load no ads.
 */
public class AdsVisibility extends RealmObject {
}
