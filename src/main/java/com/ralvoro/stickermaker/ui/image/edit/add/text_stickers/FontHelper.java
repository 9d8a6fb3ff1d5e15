package com.ralvoro.stickermaker.ui.image.edit.add.text_stickers;

import android.graphics.Typeface;

/**
 * A font of the font spinner: its display name and typeface.
 */
public class FontHelper {
    private final String fontHint;
    private final Typeface typeface;

    /**
     * A list of these backs the font spinner; an item's index is what TextObjectAttributes keeps
     * as fontPlace.
     */
    public FontHelper(String fontHint, Typeface typeface) {
        this.fontHint = fontHint;
        this.typeface = typeface;
    }

    public String getFontHint() {
        return fontHint;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
