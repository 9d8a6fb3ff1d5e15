package com.ralvoro.stickermaker.ui.image.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for the editor screens.
 */
public class BitmapUtility {

    /**
     * The drawable's own bitmap when it has one, else the drawable drawn at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable without a bitmap falls through to drawing.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returned as is, so changes to it also show in the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; max with 1 keeps createBitmap from
        // throwing on a zero or negative size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static int byteSizeOfBitmap(Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
