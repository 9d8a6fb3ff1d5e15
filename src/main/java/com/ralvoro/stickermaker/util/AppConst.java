package com.ralvoro.stickermaker.util;

/**
 * Request codes, button actions and extra keys shared by the pack screens and the image editor.
 */
public class AppConst {
    /**
     * The two button actions must keep different values; the request code must not clash with
     * other request codes of the same screen.
     */
    public static final int BTN_ACTION_EDIT = 1;
    public static final int BTN_ACTION_DELETE = 2;
    public static final int REQUEST_IMAGE_EDIT = 2020;

    /**
     * Intent extra keys: the sender and the receiver must use the same constant.
     */
    public static final String STICKER_URI = "sticker_uri";
    public static final String STICKER_PACK_IDENTIFIER = "sticker_pack_identifier";
    public static final String STICKER_NAME = "sticker_name";
    public static final String STICKER_SAVED_LOCATION = "sticker_saved_location";
}
