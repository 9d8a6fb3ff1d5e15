/*
 * A stored sticker with its emojis, the URI of the picked picture, and the file name and full path
 * it gets once converted. imgConverted selects which image the screens load, and pushedToDB is a
 * flag kept for callers; the class only holds and returns these values.
 */
package com.ralvoro.stickermaker.ui.sticker.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

/**
 * One sticker of a pack: the picked picture (actualFileUri) and, once converted, its saved file
 * (imageFileName inside the pack folder, savedFileUrl its full path).
 */
public class Sticker extends RealmObject {
    private String imageFileName;
    /**
     * Initialised here so that the four-argument constructor can add to it and a sticker built by
     * the no-argument constructor starts with an empty list.
     */
    private RealmList<String> emojis = new RealmList<>();
    private String actualFileUri;
    private String savedFileUrl;
    private boolean imgConverted;
    private boolean pushedToDB;

    /**
     * Realm needs a public no-argument constructor to build instances itself.
     */
    public Sticker() {
    }

    public Sticker(String imageFileName, List<String> emojis, String actualFileUri, boolean imgConverted) {
        this.imageFileName = imageFileName;
        // Copies the given emojis into this sticker's own list; a null list throws
        // NullPointerException.
        this.emojis.addAll(emojis);
        this.actualFileUri = actualFileUri;
        this.imgConverted = imgConverted;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    /**
     * Returns the stored list itself, so changes to it change the sticker, and a managed sticker
     * can only be changed inside a Realm write transaction.
     */
    public List<String> getEmojis() {
        return emojis;
    }

    public String getActualFileUri() {
        return actualFileUri;
    }

    public String getSavedFileUrl() {
        return savedFileUrl;
    }

    public void setSavedFileUrl(String savedFileUrl) {
        this.savedFileUrl = savedFileUrl;
    }

    public boolean isImgConverted() {
        return imgConverted;
    }

    public void setImgConverted(boolean imgConverted) {
        this.imgConverted = imgConverted;
    }

    public boolean isPushedToDB() {
        return pushedToDB;
    }

    public void setPushedToDB(boolean pushedToDB) {
        this.pushedToDB = pushedToDB;
    }
}
