package com.ralvoro.stickermaker.ui.image.edit.add.text_stickers;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Geometry helpers for placing, turning and hit testing the text and sticker items.
 */
public class RectUtil {

    /**
     * Turns the point about (centerX, centerY) by the angle in degrees, clockwise on screen.
     */
    public static void rotatePoint(Point point, float centerX, float centerY, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        float dx = point.x - centerX;
        float dy = point.y - centerY;
        // Example: (10, 0) about (0, 0) by 90 degrees gives (0, 10), below the centre since y
        // points down. Results round to whole pixels.
        point.set((int) Math.round(centerX + dx * cos - dy * sin), (int) Math.round(centerY + dx * sin + dy * cos));
    }

    /**
     * Moves the rect's centre about (centerX, centerY) by the angle in degrees; its size stays.
     */
    public static void rotateRect(RectF rect, float centerX, float centerY, float degrees) {
        double radians = Math.toRadians(degrees);
        float dx = rect.centerX() - centerX;
        float dy = rect.centerY() - centerY;
        float newCenterX = (float) (centerX + dx * Math.cos(radians) - dy * Math.sin(radians));
        float newCenterY = (float) (centerY + dx * Math.sin(radians) + dy * Math.cos(radians));
        // Only the centre moves; the rect itself is not turned, so its sides stay axis-aligned.
        rect.offset(newCenterX - rect.centerX(), newCenterY - rect.centerY());
    }

    /**
     * Scales the rect about its own centre.
     */
    public static void scaleRect(RectF rect, float scale) {
        // Example: a 100 by 40 rect at scale 1.5 becomes 150 by 60 with the same centre.
        float halfWidth = rect.width() * scale / 2;
        float halfHeight = rect.height() * scale / 2;
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        rect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    /**
     * Stacks a line of the given bounds below the text block: the block widens to the widest line
     * and grows by the padding and the line's height, at least minHeight.
     */
    public static void rectAddV(Rect src, Rect add, int padding, int minHeight) {
        int right = Math.max(src.right, src.left + add.width());
        int bottom = src.bottom + padding + Math.max(add.height(), minHeight);
        src.set(src.left, src.top, right, bottom);
    }
}
