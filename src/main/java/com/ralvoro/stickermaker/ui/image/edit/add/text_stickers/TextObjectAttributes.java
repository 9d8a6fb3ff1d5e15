package com.ralvoro.stickermaker.ui.image.edit.add.text_stickers;

/**
 * The style of one text object, kept so the add-text sheet can show it again when it is edited.
 * fontPlace is the font's position in the font spinner.
 */
public class TextObjectAttributes {
    /**
     * All fields are 0 until set: font index 0, stroke width 0, and colour 0, which is fully
     * transparent.
     */
    private int fontPlace;
    private int strokeWidth;
    private int textColor;
    private int strokeColor;

    public int getFontPlace() {
        return fontPlace;
    }

    public void setFontPlace(int fontPlace) {
        this.fontPlace = fontPlace;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
