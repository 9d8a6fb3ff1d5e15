package com.ralvoro.stickermaker.ui.sticker.model;

/**
 * Name and full path of a sticker file just written.
 */
public class SavedStickerReturnData {
    private final String imgName;
    private final String savedLocation;

    /**
     * Both values are fixed here and have no setters.
     */
    public SavedStickerReturnData(String imgName, String savedLocation) {
        this.imgName = imgName;
        this.savedLocation = savedLocation;
    }

    public String getImgName() {
        return imgName;
    }

    public String getSavedLocation() {
        return savedLocation;
    }
}
