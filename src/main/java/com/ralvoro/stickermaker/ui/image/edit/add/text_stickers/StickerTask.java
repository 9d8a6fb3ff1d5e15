package com.ralvoro.stickermaker.ui.image.edit.add.text_stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;

import com.ralvoro.stickermaker.util.Matrix3;

/**
 * Bakes the items of a TextAndStickerView into one bitmap of the view's size: handleImage draws
 * them off the main thread, then onPostResult gets the bitmap on the main thread.
 */
public abstract class StickerTask {
    private final Context context;
    private final TextAndStickerView view;

    public StickerTask(Context context, TextAndStickerView view) {
        this.context = context;
        this.view = view;
    }

    public abstract void handleImage(Canvas canvas, Matrix m);

    public abstract void onPostResult(Bitmap result);

    public void execute() {
        // Size is read on the calling thread before the worker starts; a view not yet laid out is
        // 0 wide, and createBitmap throws on that.
        final int width = view.getWidth();
        final int height = view.getHeight();
        // The items are laid out in view coordinates and the result has the view's size, so m is
        // the inverse of the identity transform of the view.
        Matrix3 viewMatrix = new Matrix3(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
        final Matrix m = new Matrix();
        m.setValues(viewMatrix.inverseMatrix().getValues());
        final Handler main = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bitmap is made and drawn on the worker thread, so handleImage must not touch
                // views.
                final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                handleImage(new Canvas(result), m);
                // Posted to the main looper so onPostResult may update views.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostResult(result);
                    }
                });
            }
        }).start();
    }
}
