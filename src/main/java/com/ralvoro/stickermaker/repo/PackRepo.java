/*
 * Returns every stored StickerPack of the given Realm as a new ArrayList, whose size later store
 * changes do not alter.
 */
package com.ralvoro.stickermaker.repo;

import com.ralvoro.stickermaker.ui.sticker.model.StickerPack;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Reads the saved sticker packs.
 */
public class PackRepo {

    public ArrayList<StickerPack> initPacks(Realm realm) {
        return new ArrayList<>(realm.where(StickerPack.class).findAll());
    }
}
