/*
 * Keeps one sticker pack in Realm. The ten-argument constructor fills the metadata, and the
 * sticker list is built up afterwards through setStickers and read back as a copy. setStickers
 * appends, so clearAndSetNewStickerPack has to clear before it adds to replace the whole list. The
 * whitelist flag lives only in memory and is never stored with the pack.
 */
package com.ralvoro.stickermaker.ui.sticker.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as stored in Realm and served to the sticker host app. The sticker list is
 * handed out as a new ArrayList of the pack's own Sticker objects.
 */
public class StickerPack extends RealmObject {
    /**
     * The identifier is the Realm primary key, so a pack saved through insertOrUpdate with an
     * identifier that is already stored overwrites that pack instead of adding a second row.
     */
    @PrimaryKey
    private String identifier;
    private String name;
    private String publisher;
    private String trayImageFile;
    private String publisherEmail;
    private String publisherWebsite;
    private String privacyPolicyWebsite;
    private String licenseAgreementWebsite;
    private String imageDataVersion;
    private boolean avoidCache;
    /**
     * Both constructors leave this null, and it stays null until setStickers first runs, which is
     * why getStickers can return null.
     */
    private RealmList<Sticker> stickers;
    /**
     * Realm ignores this field, so it is never persisted; only setIsWhitelisted changes it, and it
     * starts as false.
     */
    @Ignore
    private boolean isWhitelisted;

    public StickerPack() {
    }

    /**
     * Fills every metadata field but leaves stickers null and isWhitelisted false; stickers are
     * added afterwards with setStickers.
     */
    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite,
                       String imageDataVersion, boolean avoidCache) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public void setTrayImageFile(String trayImageFile) {
        this.trayImageFile = trayImageFile;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public String getImageDataVersion() {
        return imageDataVersion;
    }

    public void setImageDataVersion(String imageDataVersion) {
        this.imageDataVersion = imageDataVersion;
    }

    public boolean isAvoidCache() {
        return avoidCache;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    public void setIsWhitelisted(boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    /**
     * A new list each call, so emptying the pack leaves it whole; null while no sticker was ever
     * set.
     */
    public List<Sticker> getStickers() {
        return stickers == null ? null : new ArrayList<>(stickers);
    }

    /**
     * Adds the given stickers after the ones the pack already holds.
     */
    public void setStickers(List<Sticker> newStickers) {
        // The RealmList is created on first use. For example, a fresh pack given three stickers
        // and then two more holds five, in the order they were added.
        if (stickers == null) {
            stickers = new RealmList<>();
        }
        stickers.addAll(newStickers);
    }

    public void clearStickers() {
        // Clearing a pack that never had stickers does nothing and leaves the list null rather
        // than empty.
        if (stickers != null) {
            stickers.clear();
        }
    }

    /**
     * Clearing first matters because setStickers only appends. A pack of four given a new list of
     * three ends with exactly those three, and a pack whose list was null ends with a non-null
     * list.
     */
    public void clearAndSetNewStickerPack(List<Sticker> newStickers) {
        clearStickers();
        setStickers(newStickers);
    }
}
