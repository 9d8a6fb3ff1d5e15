/*
 * Represents one movable overlay on an editing canvas: either a bitmap sticker (OBJ_IMAGE) or
 * multi-line text (OBJ_TEXT). Image items are set up by init, which centres the bitmap, builds its
 * Matrix and places a padded help box with delete and rotate buttons on its corners. Text items
 * are set up by initText and are re-split, measured and positioned on every draw, which also moves
 * their delete, rotate and edit hit rects. updatePos and updateRotateAndScale change position,
 * cumulative scale and rotateAngle, which draw then applies. The three icon bitmaps are static, so
 * every instance shares them.
 */
package com.ralvoro.stickermaker.ui.image.edit.add.text_stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.ralvoro.stickermaker.R;

import java.util.ArrayList;
import java.util.List;

public class TextAndStickerItem {
    /**
     * Type codes for objType; nearly every method branches on it.
     */
    public final static int OBJ_IMAGE = 1;
    public final static int OBJ_TEXT = 2;
    /**
     * Half-size of the image item's button rects: each spans 30 px either side of a help-box
     * corner, so 60x60.
     */
    private final static int BUTTON_WIDTH = 30;
    private static final float MIN_SCALE = 0.15f;
    /**
     * Gap added on every side of dstRect to form the image help box.
     */
    private static final int HELP_BOX_PAD = 25;
    public final static float TEXT_SIZE_DEFAULT = 80.f;
    /**
     * Half-size of the text item's hit rects, which are 60x60 and centred on help-box corners.
     */
    public final static int STICKER_BTN_HALF_SIZE = 30;

    public final static int PADDING = 32;
    public Bitmap bitmap;
    public Rect srcRect;
    public RectF dstRect;
    public RectF helpBox;
    public RectF deleteRect;
    public RectF rotateRect;
    public RectF detectRotateRect;
    public RectF detectDeleteRect;
    public RectF detectEditRect;
    public Matrix matrix;
    /**
     * Total rotation in degrees, summed over all updateRotateAndScale steps; positive turns
     * clockwise on the canvas.
     */
    public float rotateAngle = 0f;
    /**
     * Unscaled bounds of all text lines, rebuilt by every drawText call.
     */
    public Rect mTextRect = new Rect();
    /**
     * Text bounds plus PADDING, then scaled; its centre is the pivot for text scaling and
     * rotation.
     */
    public RectF mHelpBoxRect = new RectF();
    public List<String> mTextContents = new ArrayList<String>(2);
    public boolean isInitLayout = true;
    boolean isDrawHelpTool = false;
    /**
     * Cumulative scale factor. Text uses it when drawing; images use it only for the minimum-size
     * check.
     */
    float textScale = 1.0f;
    Rect txtDeleteRect, txtRotateRect, txtEditRect;
    float x, y;
    public String displayTxt;
    /**
     * Offset of the text block in canvas pixels. Text items move by changing these, not a Matrix.
     */
    public int layout_x = 0;
    public int layout_y = 0;
    private int objType;
    private Paint dstPaint = new Paint();
    private final Paint paint = new Paint();
    private final Paint helpBoxPaint = new Paint();
    private Rect helpToolsRect;
    /**
     * Static, so the first constructor decodes each icon once and all later items reuse it.
     */
    private static Bitmap deleteBit;
    private static Bitmap rotateBit;
    private static Bitmap editBit;
    private float initWidth;
    private TextPaint textPaint;
    private TextPaint txtStrokePaint;
    private Paint debugPaint = new Paint();
    private View parentView;
    private TextObjectAttributes textObjectAttributes;





    /**
     * Loads the shared icons on first use. editBit is loaded only when a text item is built, and
     * initText reads its size.
     */
    public TextAndStickerItem(Context context, int objType) {
        this.objType = objType;
        helpBoxPaint.setColor(Color.BLUE);
        helpBoxPaint.setStyle(Paint.Style.STROKE);
        helpBoxPaint.setAntiAlias(true);
        helpBoxPaint.setStrokeWidth(4f);

        dstPaint = new Paint();
        dstPaint.setColor(Color.RED);
        dstPaint.setAlpha(120);

        debugPaint = new Paint();
        debugPaint.setColor(Color.GREEN);
        debugPaint.setAlpha(120);

        if (deleteBit == null) {
            deleteBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.close_icons);
        }
        if (rotateBit == null) {
            rotateBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.scale_icons);
        }
        if (objType == OBJ_TEXT && editBit == null)
        {
            editBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.edit_icons);
        }
    }

    public TextObjectAttributes getTextObjectAttributes() {
        return textObjectAttributes;
    }

    public void setTextObjectAttributes(TextObjectAttributes textObjectAttributes) {
        this.textObjectAttributes = textObjectAttributes;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public void init(Bitmap bitmap, View parentView) {
        this.bitmap = bitmap;
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // in middle of draw area
        int bw = Math.min(bitmap.getWidth(), parentView.getWidth() >> 1);
        // Keeps the bitmap's aspect ratio. Example: an 800x400 bitmap in a 1080x1920 view gives bw
        // = min(800, 540) = 540 and bh = 270, then dx = 270 and dy = 825, which centres it.
        int bh = (bw * bitmap.getHeight()) / bitmap.getWidth();
        int dx = (parentView.getWidth() >> 1) - (bw >> 1);
        int dy = (parentView.getHeight() >> 1) - (bh >> 1);
        dstRect = new RectF(dx, dy, dx + bw, dy + bh);

        matrix = new Matrix();
        // The translate goes first so the scale pivots on the already-placed top-left corner and
        // leaves it fixed. In the example both factors are 540/800 = 0.675.
        matrix.postTranslate(dstRect.left, dstRect.top);
        matrix.postScale(bw / ((float) bitmap.getWidth()), bh / ((float) bitmap.getHeight()), dstRect.left, dstRect.top);
        initWidth = dstRect.width();
        // add Help Tool
        isDrawHelpTool = true;
        // The help box starts as a copy of dstRect and is then grown by HELP_BOX_PAD on each side.
        helpBox = new RectF(dstRect);
        updateHelpBoxRect();
        helpToolsRect = new Rect(0, 0, deleteBit.getWidth(), deleteBit.getHeight());
        // Each button rect is centred on a help-box corner: delete at top-left, rotate at
        // bottom-right.
        deleteRect = new RectF(helpBox.left - BUTTON_WIDTH, helpBox.top - BUTTON_WIDTH, helpBox.left + BUTTON_WIDTH, helpBox.top + BUTTON_WIDTH);
        rotateRect = new RectF(helpBox.right - BUTTON_WIDTH, helpBox.bottom - BUTTON_WIDTH, helpBox.right + BUTTON_WIDTH, helpBox.bottom + BUTTON_WIDTH);
        // deleteRect and rotateRect stay unrotated because draw paints them under a rotated
        // canvas. The detect copies are turned in canvas space for touch testing.
        detectRotateRect = new RectF(rotateRect);
        detectDeleteRect = new RectF(deleteRect);
    }

    public void initText(View parentView) {
        isInitLayout = true;
        textObjectAttributes = new TextObjectAttributes();
        this.parentView = parentView;
        textPaint = new TextPaint();
        textPaint.setTextSize(TEXT_SIZE_DEFAULT);
        textPaint.setAntiAlias(true);
        txtStrokePaint = new TextPaint();
        txtStrokePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 makes drawText skip the outline pass until setStrokeWidth sets a
        // positive value.
        txtStrokePaint.setStrokeMiter(0);
        txtStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        txtStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        txtStrokePaint.setStrokeWidth(0f);
        txtStrokePaint.setTextSize(TEXT_SIZE_DEFAULT);
        txtStrokePaint.setAntiAlias(true);
        setDefaultColors();
        txtDeleteRect = new Rect();
        txtRotateRect = new Rect();
        txtEditRect = new Rect();
        // Source rects cover each full icon bitmap.
        txtDeleteRect.set(0, 0, deleteBit.getWidth(), deleteBit.getHeight());
        txtRotateRect.set(0, 0, rotateBit.getWidth(), rotateBit.getHeight());
        txtEditRect.set(0, 0, editBit.getWidth(), editBit.getHeight());
        // The hit rects start at the origin; drawContent moves them to the help-box corners on
        // every frame.
        detectDeleteRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE * 2, STICKER_BTN_HALF_SIZE * 2);
        detectRotateRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE * 2, STICKER_BTN_HALF_SIZE * 2);
        detectEditRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE * 2, STICKER_BTN_HALF_SIZE * 2);
    }

    public void setDefaultColors() {
        textPaint.setColor(Color.BLACK);
        txtStrokePaint.setColor(Color.RED);
    }

    private void updateHelpBoxRect() {
        helpBox.left -= HELP_BOX_PAD;
        helpBox.right += HELP_BOX_PAD;
        helpBox.top -= HELP_BOX_PAD;
        helpBox.bottom += HELP_BOX_PAD;
    }

    public void updatePos(float dx, float dy) {
        // Text only shifts its layout offset. The compound assignment casts back to int, so the
        // fractional part of each step is dropped.
        if(objType == OBJ_TEXT){
            layout_x += dx;
            layout_y += dy;
        }else {
            // Every image rect moves with the matrix so drawing and hit testing stay aligned.
            matrix.postTranslate(dx, dy);
            dstRect.offset(dx, dy);
            helpBox.offset(dx, dy);
            deleteRect.offset(dx, dy);
            rotateRect.offset(dx, dy);
            detectRotateRect.offset(dx, dy);
            detectDeleteRect.offset(dx, dy);
        }
    }

    public void updateRotateAndScale(float x, float y, float dx, float dy) {
        float originX, originY;
        if(objType == OBJ_TEXT){
            originX = mHelpBoxRect.centerX();
            originY = mHelpBoxRect.centerY();
        }else {
            originX = dstRect.centerX();
            originY = dstRect.centerY();
        }
        float rotateCenterX = detectRotateRect.centerX();
        float rotateCenterY = detectRotateRect.centerY();
        float xa, ya, xb, yb;
        // Vector a runs from the item centre to the rotate handle, and vector b to the handle
        // moved by (dx, dy). Example: centre (500,500), handle (600,500), drag (0,100) gives a =
        // (100,0) and b = (100,100).
        xa = rotateCenterX - originX;
        ya = rotateCenterY - originY;

        xb = rotateCenterX + dx - originX;
        yb = rotateCenterY + dy - originY;

        float srcLen = (float) Math.sqrt(xa * xa + ya * ya);
        float curLen = (float) Math.sqrt(xb * xb + yb * yb);
        // The ratio of the vector lengths is the scale step; in the example 141.4 / 100 = 1.414.
        float scale = curLen / srcLen;

        textScale *= scale;
            // minimum size
            if (objType == OBJ_TEXT) {
                // A step that would make the width times the cumulative scale fall under 70 px is
                // undone. The early return also skips rotation for that step.
                if(mHelpBoxRect.width() * textScale < 70){
                    textScale /= scale;
                    return;
                }
            }else{
                if(dstRect.width() * textScale < 70){
                    textScale /= scale;
                    return;
                }

            }
            // scale
            if (objType == OBJ_IMAGE) {
                // The matrix scales about the item centre. dstRect is scaled by the same factor
                // through RectUtil, and the help box is then rebuilt from it.
                matrix.postScale(scale, scale, dstRect.centerX(), dstRect.centerY());
                RectUtil.scaleRect(dstRect, scale);
                helpBox.set(dstRect);
                updateHelpBoxRect();
                // offsetTo puts each 60 px button back on its new corner, centred by the 30 px
                // offset.
                rotateRect.offsetTo(helpBox.right - BUTTON_WIDTH, helpBox.bottom - BUTTON_WIDTH);
                deleteRect.offsetTo(helpBox.left - BUTTON_WIDTH, helpBox.top - BUTTON_WIDTH);
                detectRotateRect.offsetTo(helpBox.right - BUTTON_WIDTH, helpBox.bottom - BUTTON_WIDTH);
                detectDeleteRect.offsetTo(helpBox.left - BUTTON_WIDTH, helpBox.top - BUTTON_WIDTH);
            }
        //rotate
        float cos_b = (xa * xb + ya * yb) / (srcLen * curLen);
        // Rounding can push the cosine just outside [-1, 1]; acos would then return NaN, so
        // rotation is skipped.
        if (cos_b > 1 || cos_b < -1)
            return;

        float angle = (float) Math.toDegrees(Math.acos(cos_b));

        float calMatrix = xa * yb - xb * ya;// 此处没有正负0之分

        // The sign of the cross product gives the turn direction. In the example it is 100*100 -
        // 100*0 > 0, so +45 degrees.
        int flag = calMatrix > 0 ? 1 : -1;
        angle = flag * angle;

        rotateAngle += angle;

        if (objType == OBJ_IMAGE) {
            // The matrix already holds earlier turns, so it takes only this step's angle.
            matrix.postRotate(angle, dstRect.centerX(), dstRect.centerY());
            // The scale step above resets these hit rects to unrotated corners, so they are turned
            // by the total angle, not by this step's angle.
            RectUtil.rotateRect(detectRotateRect, dstRect.centerX(), dstRect.centerY(), rotateAngle);
            RectUtil.rotateRect(detectDeleteRect, dstRect.centerX(), dstRect.centerY(), rotateAngle);
        }

    }

    public void draw(final Canvas canvas) {
        if (objType == OBJ_IMAGE) {
            canvas.drawBitmap(bitmap, matrix, null);
            if (isDrawHelpTool) {
                canvas.save();
                // The help box and icons are drawn in unrotated coordinates under a canvas turned
                // by the total angle. restore stops that turn from affecting later drawing.
                canvas.rotate(rotateAngle, helpBox.centerX(), helpBox.centerY());
                canvas.drawRoundRect(helpBox, 10, 10, helpBoxPaint);
                canvas.drawBitmap(deleteBit, helpToolsRect, deleteRect, null);
                canvas.drawBitmap(rotateBit, helpToolsRect, rotateRect, null);
                canvas.restore();
            }
        } else {
            // Empty text draws nothing and leaves the hit rects where they were.
            if (TextUtils.isEmpty(displayTxt))
                return;
            // Text is re-split on every frame, so a change to displayTxt shows up on the next
            // draw.
            parseText();
            drawContent(canvas);

        }
    }

    private void drawContent(Canvas canvas) {
        // drawText must run first because it recomputes mHelpBoxRect, which places the buttons
        // below.
        drawText(canvas);
        int x = (int) detectDeleteRect.width();
        x = x >> 1;
        System.out.println("mDeleteDstRect.width()) >> 1...." + x);
        // Delete goes to top-left, rotate to bottom-right and edit to top-right, each centred on
        // its corner. They are then turned about the box centre by the total angle.
        detectDeleteRect.offsetTo(mHelpBoxRect.left - x, mHelpBoxRect.top - x);
        detectRotateRect.offsetTo(mHelpBoxRect.right - x, mHelpBoxRect.bottom - x);
        detectEditRect.offsetTo(mHelpBoxRect.right - x, mHelpBoxRect.top - x);
        RectUtil.rotateRect(detectDeleteRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), rotateAngle);
        RectUtil.rotateRect(detectRotateRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), rotateAngle);
        RectUtil.rotateRect(detectEditRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), rotateAngle);
        // Hit rects are updated even when the help tools are hidden; only the visible box and
        // icons are skipped.
        if (!isDrawHelpTool)
            return;

        canvas.save();
        canvas.rotate(rotateAngle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        canvas.drawRoundRect(mHelpBoxRect, 10, 10, helpBoxPaint);
        canvas.restore();
        // Icons are drawn straight into the turned hit rects, not under canvas rotation, so they
        // show where touches land.
        canvas.drawBitmap(deleteBit, txtDeleteRect, detectDeleteRect, null);
        canvas.drawBitmap(rotateBit, txtRotateRect, detectRotateRect, null);
        canvas.drawBitmap(editBit, txtEditRect, detectEditRect, null);

    }

    private void drawText(Canvas canvas) {
        drawText(canvas, layout_x, layout_y, textScale, rotateAngle);
    }

    /**
     * Measures all lines into mTextRect and mHelpBoxRect, then draws with scale and rotation about
     * the box centre. Callers may pass values other than the item's own; these fields are
     * overwritten either way.
     */
    public void drawText(Canvas canvas, int x, int y, float scale, float angle) {
        mTextRect.set(0, 0, 0, 0);
        Rect bounds = new Rect();
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // One line step is the font's full top-to-bottom extent, used for both measuring and
        // drawing.
        int fontTotalHeight = Math.abs(fontMetricsInt.top) + Math.abs(fontMetricsInt.bottom);
        for (int i = 0; i < mTextContents.size(); i++) {
            String txt = mTextContents.get(i);
            textPaint.getTextBounds(txt, 0, txt.length(), bounds);
            // A blank line has no ink bounds, so it is given a full line height to keep its space.
            if (bounds.height() <= 0) {
                bounds.set(0, 0, 0, fontTotalHeight);
            }
            RectUtil.rectAddV(mTextRect, bounds, 0, fontTotalHeight);
        }
        mTextRect.offset(x, y);
        mHelpBoxRect.set(mTextRect.left - PADDING, mTextRect.top - PADDING, mTextRect.right + PADDING, mTextRect.bottom
                + PADDING);
        // The canvas is scaled about this same centre, so text drawn at unscaled positions lands
        // inside the scaled box.
        RectUtil.scaleRect(mHelpBoxRect, scale);
        canvas.save();
        canvas.scale(scale, scale, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        canvas.rotate(angle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        // The first baseline sits half a line plus PADDING below y. For example, with a 100 px
        // line height it is y + 82, and later lines follow every 100 px.
        y += fontTotalHeight >> 1;
        y += PADDING;
        for (int i = 0; i < mTextContents.size(); i++) {
            System.out.println("drawing Txt line....." + i);
            // The outline is drawn before the fill so the fill covers its inner half.
            if(txtStrokePaint.getStrokeWidth() > 0f) {
                canvas.drawText(mTextContents.get(i), x, y, txtStrokePaint);
            }
            canvas.drawText(mTextContents.get(i), x, y, textPaint);
            y += fontTotalHeight;
        }
        canvas.restore();
    }

    private int calculateHeightFromFontSize(String text, int fontSize) {
        Rect bs = new Rect();
        Paint mPaint = new Paint();
        mPaint.setTextSize(fontSize);
        mPaint.getTextBounds(text, 0, text.length(), bs);
        return (int) Math.ceil(bs.height());
    }

    private float getTextWidth(String text) {
        return textPaint.measureText(text);
    }

    /**
     * Empty text keeps the previous lines. String.split drops trailing empty strings, so a final
     * newline adds no line, but "a\n\nb" gives a blank middle line.
     */
    protected void parseText() {
        if (TextUtils.isEmpty(displayTxt))
            return;

        mTextContents.clear();
        for (String splitedTxt : displayTxt.split("\n")) {
            mTextContents.add(splitedTxt);
        }
    }

    /**
     * Each text setter records the value in textObjectAttributes and applies it to the paint, so
     * the stored attributes match what is drawn. initText must have run first.
     */
    public void setTextColor(int color){
        textObjectAttributes.setTextColor(color);
        textPaint.setColor(color);
    }

    public void setStrokeWidth(int size){
        textObjectAttributes.setStrokeWidth(size);
        txtStrokePaint.setStrokeWidth(size);
    }

    public void setTxtStrokeColor(int color){
        textObjectAttributes.setStrokeColor(color);
        txtStrokePaint.setColor(color);
    }

    /**
     * Both paints get the typeface so the outline traces the same glyphs as the fill.
     */
    public void setTextTypeface(int position, Typeface typeface){
        textObjectAttributes.setFontPlace(position);
        textPaint.setTypeface(typeface);
        txtStrokePaint.setTypeface(typeface);
    }

    /**
     * Splits the new text right away so mTextContents is current before the next draw.
     */
    public void changeText(String text){
        displayTxt = text;
        parseText();
    }
}
