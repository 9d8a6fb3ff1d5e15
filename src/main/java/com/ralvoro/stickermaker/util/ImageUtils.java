package com.ralvoro.stickermaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/**
 * Encodes bitmaps into sticker and tray files of an exact pixel size.
 */
public class ImageUtils {

    /**
     * Returns the encoded bytes of a width x height image. With keepAspectRatio the picture is
     * fitted inside and centred on a transparent canvas; otherwise it is stretched to fill it.
     */
    public static byte[] compressImageToBytes(Bitmap bitmap, int quality, int width, int height, Context context,
                                              Bitmap.CompressFormat format, boolean keepAspectRatio) {
        // An ARGB_8888 bitmap starts fully transparent, so the margins of a fitted picture stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        RectF dst = new RectF(0, 0, width, height);
        if (keepAspectRatio) {
            // The smaller ratio makes both sides fit. E.g. 1024x512 into 512x512 gives scale 0.5,
            // and the picture is drawn 512x256 starting at y=128.
            float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            dst.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        }
        // A null source rectangle draws the whole bitmap; the filter flag smooths the scaling.
        new Canvas(output).drawBitmap(bitmap, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // What quality means depends on the format; PNG ignores it.
        output.compress(format, quality, bytes);
        return bytes.toByteArray();
    }
}
