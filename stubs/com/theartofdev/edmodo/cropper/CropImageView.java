package com.theartofdev.edmodo.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for Android-Image-Cropper's CropImageView: shows the bitmap fitted into the view under
 * a crop window that starts on the whole picture. Dragging near a corner of the window resizes it,
 * dragging inside it moves it, and {@link #getCroppedImage()} returns the part under the window.
 */
public class CropImageView extends View {
    private static final int NONE = -1;
    private static final int MOVE = 0;
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final float touchRadius;
    private Bitmap bitmap;
    private int dragging = NONE;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
        dimPaint.setColor(Color.argb(150, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImage();
        invalidate();
    }

    /** The part of the bitmap under the crop window, in the bitmap's own pixels. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return bitmap;
        }
        // No rotation, flip or fixed aspect ratio is applied, as this stub keeps none, so the crop
        // is a plain sub-bitmap of the original pixels, unlike the library's view, which accounts
        // for them.
        float scale = bitmap.getWidth() / imageRect.width();
        int x = Math.max(0, Math.round((window.left - imageRect.left) * scale));
        int y = Math.max(0, Math.round((window.top - imageRect.top) * scale));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(window.width() * scale)));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(window.height() * scale)));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // The window covers the whole fitted picture here, whereas the library's view by default
        // insets its first window from the edges by a padding ratio.
        window.set(imageRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Only dimmed margins and a border are drawn, whereas the library's view also draws
        // guidelines and corner marks.
        canvas.drawBitmap(bitmap, null, imageRect, null);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, dimPaint);
        canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, dimPaint);
        canvas.drawRect(window, borderPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = cornerAt(x, y);
                if (dragging == NONE && window.contains(x, y)) {
                    dragging = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                invalidate();
                break;
            default:
                dragging = NONE;
        }
        lastX = x;
        lastY = y;
        return bitmap != null;
    }

    /** 1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left, or NONE. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                return i + 1;
            }
        }
        return NONE;
    }

    private void drag(float dx, float dy) {
        float min = touchRadius * 2;
        if (dragging == MOVE) {
            dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, dx));
            dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, dy));
            window.offset(dx, dy);
            return;
        }
        // Only the four corners resize the window in this stub, each moving its two edges, clamped
        // to the picture and to a side of twice the touch radius, whereas the library's view also
        // lets each edge be dragged on its own.
        if (dragging == 1 || dragging == 4) {
            window.left = Math.max(imageRect.left, Math.min(window.right - min, window.left + dx));
        }
        if (dragging == 2 || dragging == 3) {
            window.right = Math.min(imageRect.right, Math.max(window.left + min, window.right + dx));
        }
        if (dragging == 1 || dragging == 2) {
            window.top = Math.max(imageRect.top, Math.min(window.bottom - min, window.top + dy));
        }
        if (dragging == 3 || dragging == 4) {
            window.bottom = Math.min(imageRect.bottom, Math.max(window.top + min, window.bottom + dy));
        }
    }
}
