/*
 * A custom Android view that fits an image to its bounds and lets the user trace a free-cut
 * outline or paint erase strokes over it, keeping state snapshots for undo and redo. A bitmap
 * arrives through setSrcBitmap or onSizeChanged, and resizeBitmap loads it through Glide to fit
 * the view, builds a white view-sized mask with setFilteredBitmap and pushes the first undo
 * snapshot. onTouchEvent adds points to workingEditStateObj's free-cut list or extends
 * eraseActWorkingPath, and finished erase strokes are burned into the mask through newCanvas.
 * onDraw paints the image, the outline and the mask composited with DST_IN.
 * freeCropImageApplyChanges and eraseImageScreenShot build result bitmaps and then clear the path
 * state, while undo and redo swap workingEditStateObj between two ArrayDeque stacks and restore
 * the mask pixels; the mask must exist before any erase stroke, draw or snapshot reads it.
 */
package com.ralvoro.stickermaker.ui.image.edit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.util.DialogProgressIndicator;
import com.ralvoro.stickermaker.util.ImageTrans;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Image edit customized view. it's contains all the editing variable and logic
 */
public class ImageEditView extends View {
    // constant value for crop utility
    public static final int ACTION_FREE_CUT = 1;
    public static final int ACTION_ERASE = 2;
    public static final int ACTION_CROP = 3;
    public static final int ACTION_ZOOM = 4;
    /**
     * Only the constructors pass ACTION_INIT to init, where it makes free cut the starting action.
     */
    public static final int ACTION_INIT = 13;
    private static final float COLOR_TOLERANCE = 20;
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Set by init to 50dp in pixels, for example 100 at density 2; onTouchEvent subtracts it from
     * y so the drawing point sits above the finger. Being static, it is shared by all instances
     * and rewritten by each init.
     */
    private static int TOUCH_POINTER_DISTANCE;
    /**
     * Starting width for strokeWidth and the eraser paint.
     */
    public static final int INIT_STROKE_SIZE = 5;

    /**
     * CLEAR stroke that cuts erase strokes out of the mask bitmap through newCanvas.
     */
    private Paint eraser;
    /**
     * DST_IN, so drawing the mask over the image keeps image pixels only where the mask is opaque.
     */
    private Paint mBitmapPaint;
    /**
     * Used only to draw the touch pointer icon.
     */
    private Paint mMaskPaint;
    /**
     * One of the ACTION_ constants; it decides how touches are handled and whether onDraw
     * composites the mask.
     */
    private int editAction;
    /**
     * Created at the view centre in onSizeChanged, moved by onTouchEvent and used by onDraw as the
     * pointer position.
     */
    private PointF drawingTouchPoint;
    /**
     * View-sized mask, opaque white when created; erase strokes clear its pixels, and its pixel
     * array is what undo snapshots store and restore.
     */
    private Bitmap erasePathDrawingBitmap;
    Context mContext;
    /**
     * Current state: free-cut points and paint, an optional processed bitmap, the erase flag and
     * mask pixels. Undo and redo replace this reference rather than editing it.
     */
    public EditStateObj workingEditStateObj;
    private int originalBitmapWidth;
    private int originalBitmapHeight;
    Paint erasePaint;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Multiplied by each pinch step and held between 0.1 and 5.
     */
    private float mScaleFactor = 1.f;
    /**
     * setZoomSize divides the outline width and dash lengths by this; a value of 2 gives width 2.5
     * and dashes of 5 and 20/2 = 10.
     */
    private float zoomSize = 1;
    /**
     * Snapshots are pushed at the head, so the head is the newest and the tail the oldest.
     */
    ArrayDeque<EditStateObj> undoStateObjs = new ArrayDeque<>();
    ArrayDeque<EditStateObj> redoStateObjs = new ArrayDeque<>();
    int DIST = 2;
    //Bitmap related variable
    private final ArrayList<Bitmap> originalBitmap = new ArrayList<>();
    /**
     * bitmap is the source after fitting to the view; workingBitmap is what onDraw last painted as
     * the image.
     */
    Bitmap bitmap, workingBitmap;

    // variable for image zoom
    Matrix matrix = new Matrix();
    boolean isZooming = false;

    // Canvas for drawing operations
    Canvas canvas;

    // flag for check up if the action change
    boolean isMovingToNextEditAction = false;

    /**
     * Current erase width; it also sizes the eraser pointer icon.
     */
    int strokeWidth = INIT_STROKE_SIZE;
    /**
     * Last touch point of the stroke in progress, used as the end point of the next quadratic
     * segment.
     */
    float eraseActWorkingX;
    float eraseActWorkingY;
    Path eraseActWorkingPath;
    /**
     * One-frame switch: eraseImageScreenShot sets it, and onDraw skips the pointer once and clears
     * it.
     */
    boolean hideTouchPointer = false;
    Bitmap touchPointer;
    /**
     * True while a second finger is down; drawing input is ignored and the parent may intercept
     * the gesture.
     */
    boolean isMultiTouch = false;
    /**
     * Draws into erasePathDrawingBitmap; setFilteredBitmap recreates both together.
     */
    Canvas newCanvas;

    private int canvasWidth, canvasHeight;

    /*
     * interface for checking any changes on the canvas**/
    private CheckPointOnTheCanvas pointOnTheCanvasListener;

    /**
     * Both constructors start in free-cut mode through init with ACTION_INIT.
     */
    public ImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context, ACTION_INIT);
    }

    public ImageEditView(Context context) {
        super(context);
        this.mContext = context;
        init(context, ACTION_INIT);
    }

    /**
     * invalidate draw calls
     */
    public void refresh() {
        invalidate();
    }

    /**
     * initial registration and other variable
     *
     * @param context
     * @param editAction
     */
    public void init(Context context, int editAction) {
        // The view is drawn in an offscreen software layer so the CLEAR and DST_IN modes in onDraw
        // act on this view's own pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        eraseActWorkingPath = new Path();
        workingEditStateObj = new EditStateObj();
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Outline paint is a 5px black stroke; for ACTION_CROP it also gets CLEAR, for ACTION_INIT
        // the action becomes free cut, and other values leave editAction as it was.
        Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        newPaint.setStyle(Paint.Style.STROKE);
        newPaint.setStrokeJoin(Paint.Join.ROUND);
        newPaint.setStrokeMiter(0);
        newPaint.setStrokeWidth(5f);
        newPaint.setColor(Color.BLACK);
        if (editAction == ACTION_CROP) {
            newPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (editAction == ACTION_INIT) {
            this.editAction = ACTION_FREE_CUT;
        }
        // An empty point list paired with the paint becomes the free-cut state; onTouchEvent
        // appends to this list.
        ArrayList<Point> pointArrayList = new ArrayList<>();
        workingEditStateObj.setFreeCutObj(new Pair<>(pointArrayList, newPaint));
        eraseActWorkingPath = new Path();
        erasePaint = getErasePaint();
        eraser = new Paint();
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setAntiAlias(true);
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeWidth(INIT_STROKE_SIZE);
        mBitmapPaint = new Paint();
        mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mBitmapPaint.setAntiAlias(true);
        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        touchPointer = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_edit);
        // 50dp converted to pixels with the display density.
        TOUCH_POINTER_DISTANCE = (int) (50 * mContext.getResources().getDisplayMetrics().density);
    }


    public int getEditAction() {
        return this.editAction;
    }

    /**
     * Unlike setAction, this also swaps the pointer icon to match the action.
     */
    public void setEditAction(int editAction) {
        this.editAction = editAction;
        setTouchPoint(strokeWidth, editAction);
    }

    /**
     * Stroke of the erase path
     *
     * @param strokeWidth
     */
    public void setEraseStrokeWidth(int strokeWidth) {
        // Changes both erase paints and rescales the pointer; width 20 in erase mode gives a 25x25
        // icon.
        if (this.erasePaint != null) {
            this.strokeWidth = strokeWidth;
            setTouchPoint(strokeWidth, getEditAction());
            erasePaint.setStrokeWidth(strokeWidth);
            eraser.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Paint object for erasing
     *
     * @return
     */
    private Paint getErasePaint() {
        // Transparent CLEAR stroke with round joins and caps; its width comes later from
        // setEraseStrokeWidth.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeMiter(0);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    /**
     * onDraw calls this listener on every frame once a bitmap is shown, so it has to be set before
     * the first image loads.
     */
    public void setPointOnTheCanvasListener(CheckPointOnTheCanvas pointOnTheCanvasListener) {
        this.pointOnTheCanvasListener = pointOnTheCanvasListener;
    }

    // for set menu action
    public void setAction(int action) {
        // Changes the action without swapping the pointer icon.
        this.editAction = action;
        invalidate();
    }

    // for free path size
    public void setZoomSize(float size) {
        // A zoom of 4 gives a 1.25px outline with dashes of 2.5 and 5.
        zoomSize = size;
        workingEditStateObj.getFreeCutObj().second.setStrokeWidth(5f / zoomSize);
        workingEditStateObj.getFreeCutObj().second
                .setPathEffect(new DashPathEffect(new float[]{10 / zoomSize, 20 / zoomSize}, 0));
        invalidate();
    }

    /**
     * If the view has no size yet resizeBitmap does nothing, and onSizeChanged loads the image
     * later.
     */
    public void setSrcBitmap(Bitmap srcImage) {
        originalBitmap.add(srcImage);
        bitmap = srcImage;
        resizeBitmap(getWidth(), getHeight());
    }

    /**
     * Needs a positive size and a bitmap. Glide scales the image to fit within the view keeping
     * its aspect ratio, and a progress dialog stays up until the load ends either way.
     */
    private void resizeBitmap(int width, int height) {
        System.out.println("ImageEditViewMod.resizeBitmap......................");

        /*bitmap related stuff such as as width, height, working canvas are being initiated here*/
        if (width > 0 && height > 0 && bitmap != null) {

            bitmap = ImageTrans.Companion.trim(bitmap, 0);
            Dialog di = new DialogProgressIndicator(getContext(), false).getDialog();
            di.show();
            Glide.with(getContext())
                    .load(bitmap)
                    .override(getWidth(), getHeight())
                    .fitCenter()
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            Bitmap bm = BitmapUtility.drawableToBitmap(resource);
                            bitmap = bm;
                            workingBitmap = bm;
                            // Centring offset with integer division: a 1080x1350 image in a
                            // 1080x1920 view gives (0, 285).
                            matrix.postTranslate((getWidth() - workingBitmap.getWidth()) / 2, (getHeight() - workingBitmap.getHeight()) / 2);
                            // The mask is rebuilt before the snapshot, because addToUndoList reads
                            // its pixels; earlier erase strokes are discarded.
                            setFilteredBitmap();
                            addToUndoList();
                            viewInvalidate();
                            di.dismiss();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // On failure bitmap keeps its pre-fit value and workingBitmap is not
                            // changed.
                            super.onLoadFailed(errorDrawable);
                            viewInvalidate();
                            di.dismiss();
                        }

                    });
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawingTouchPoint = new PointF(w / 2, h / 2);
        resizeBitmap(w, h);
    }

    /**
     * Add touch pointer besed on the action
     *
     * @param strokeWidth
     * @param action
     */
    public void setTouchPoint(int strokeWidth, int action) {
        // In erase mode the icon is a square of strokeWidth + 5, so width 5 gives 10x10; other
        // modes use the edit icon at its resource size. The icon is decoded again on each call.
        if (action == ACTION_ERASE) {
            Bitmap cursor = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_erase);
            touchPointer = Bitmap.createScaledBitmap(cursor, strokeWidth + 5, strokeWidth + 5, false);
        } else {
            touchPointer = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_edit);
        }
    }

    @Override
    public void onDraw(Canvas screenCanvas) {
        super.onDraw(screenCanvas);
        canvas = screenCanvas;
        if (workingBitmap != null) {
            if (workingEditStateObj.getBitmap() != null)
                workingBitmap = workingEditStateObj.getBitmap();
            else
                workingBitmap = bitmap;
            // Centres the image the same way resizeBitmap centres the matrix.
            float bitmapOffsetX = (getWidth() - workingBitmap.getWidth()) / 2;
            float bitmapOffsetY = (getHeight() - workingBitmap.getHeight()) / 2;
            // Wipes the layer so earlier frames and erased areas don't show through.
            screenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            screenCanvas.drawBitmap(workingBitmap, bitmapOffsetX, bitmapOffsetY, null);
            screenCanvas.save();
            // Points are read two at a time: p0 starts the path, p2 is a control point for a curve
            // ending at p3, and a last lone even point is joined with a line. With 5 points this
            // gives moveTo p0, quadTo p2 to p3, lineTo p4, and p1 is not used.
            Path path = new Path();
            Paint paint = workingEditStateObj.getFreeCutObj().second;
            List<Point> pathPoints = workingEditStateObj.getFreeCutObj().first;
            boolean first = true;
            for (int i = 0; i < pathPoints.size(); i = i + 2) {
                Point p = pathPoints.get(i);
                if (first) {
                    first = false;
                    path.moveTo(p.x, p.y);
                } else if (i < pathPoints.size() - 1) {
                    Point next = pathPoints.get(i + 1);
                    path.quadTo(p.x, p.y, next.x, next.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            screenCanvas.drawPath(path, paint);
            screenCanvas.restore();
            screenCanvas.save();
            // The mask is composited in erase mode, or for one frame when the flag is set, since
            // it is cleared here.
            if (editAction == ACTION_ERASE || isMovingToNextEditAction) {
                isMovingToNextEditAction = false;
                float offsetDrawingCanvasX = (getWidth() - erasePathDrawingBitmap.getWidth()) / 2;
                float offsetDrawingCanvasY = (getHeight() - erasePathDrawingBitmap.getHeight()) / 2;
                // The stroke in progress is drawn into the mask on each frame so erasing shows
                // live; this needs the mask and newCanvas from setFilteredBitmap.
                newCanvas.drawPath(eraseActWorkingPath, eraser);
                // With DST_IN, cleared parts of the mask make the image underneath transparent.
                screenCanvas.drawBitmap(erasePathDrawingBitmap, offsetDrawingCanvasX, offsetDrawingCanvasY, mBitmapPaint);
            }
            /* Need to add canvasWidth and canvasHeight for touchPointer ,need to discuss */
            if (drawingTouchPoint != null && !hideTouchPointer)
                screenCanvas.drawBitmap(touchPointer, drawingTouchPoint.x - (touchPointer.getWidth() / 2), drawingTouchPoint.y - (touchPointer.getHeight() / 2), mMaskPaint);
            else
                hideTouchPointer = false;
            // Reports on each frame whether the outline has any points.
            pointOnTheCanvasListener.changes(!pathPoints.isEmpty());
            screenCanvas.restore();
        }

    }


    /**
     * undo the changes on the canvas for free cut and eraser
     */
    public void undo() {
        // If the top of the undo stack equals the current state and more entries remain, the
        // entry below is restored instead, and the current state goes to redo once. Otherwise a
        // single undo would show no change.
        if (!undoStateObjs.isEmpty()) {
            EditStateObj editStateObj = undoStateObjs.pop();
            if (editStateObj.equals(this.workingEditStateObj) && !undoStateObjs.isEmpty()) {
                editStateObj = undoStateObjs.pop();
            }
            // The state being replaced goes on the redo stack before the swap.
            redoStateObjs.push(this.workingEditStateObj);
            this.workingEditStateObj = editStateObj;
            // Mask pixels come back from the snapshot; width and stride are the mask's, so the
            // snapshot must come from a mask of the same size.
            if (this.bitmap != null && editStateObj.getPix() != null && workingEditStateObj.getPix().length > 0) {
                this.erasePathDrawingBitmap.setPixels(workingEditStateObj.getPix(), 0, erasePathDrawingBitmap.getWidth(), 0, 0, erasePathDrawingBitmap.getWidth(), erasePathDrawingBitmap.getHeight());
            }
        } else {
            // With an empty undo stack the mask is rebuilt white, removing all erase strokes; a
            // non-empty outline is copied to redo and then cleared, otherwise a pending erase
            // state is copied to redo.
            setFilteredBitmap();
            if (workingEditStateObj != null && workingEditStateObj.getFreeCutObj().first != null && !workingEditStateObj.getFreeCutObj().first.isEmpty()) {
                EditStateObj editStateObj = new EditStateObj(workingEditStateObj);
                redoStateObjs.push(editStateObj);
                workingEditStateObj.getFreeCutObj().first.clear();
            } else if (workingEditStateObj != null && workingEditStateObj.isNewErasePath) {
                EditStateObj editStateObj = new EditStateObj(workingEditStateObj);
                redoStateObjs.push(editStateObj);
            }
        }
        invalidate();
    }

    /**
     * reRun the value of the changes on the canvas.
     * it contains eraser value, current featCut object
     */
    public void redo() {
        // Mirror of undo: the current state goes on the undo stack and the newest redo entry
        // becomes current, with its mask pixels restored.
        if (redoStateObjs.size() > 0) {
            EditStateObj behindEditStateObj = redoStateObjs.pop();
            undoStateObjs.push(workingEditStateObj);
            workingEditStateObj = behindEditStateObj;
            if (bitmap != null && behindEditStateObj.getPix() != null && workingEditStateObj.getPix().length > 0) {
                erasePathDrawingBitmap.setPixels(workingEditStateObj.getPix(), 0, erasePathDrawingBitmap.getWidth(), 0, 0, erasePathDrawingBitmap.getWidth(), erasePathDrawingBitmap.getHeight());
            }
            invalidate();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Masking the action lets second-finger down and up events set and clear the multi-touch
        // flag; during a move the parent is stopped from taking over the gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiTouch = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isMultiTouch = false;
                break;
            case MotionEvent.ACTION_DOWN:
                isMultiTouch = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isMultiTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        float x = event.getX();
        float y = event.getY();
        // In both drawing modes the point is raised by TOUCH_POINTER_DISTANCE; a touch at y=600
        // draws at y=500 when that is 100.
        if (editAction == ACTION_ERASE || editAction == ACTION_FREE_CUT) {
            y -= TOUCH_POINTER_DISTANCE;
            drawingTouchPoint.x = x;
            drawingTouchPoint.y = y;
        }
        if (editAction == ACTION_FREE_CUT && bitmap != null) {
            if (!isMultiTouch) {
                getParent().requestDisallowInterceptTouchEvent(true);
                // Only move events add points, so a tap adds none; single-finger move actions
                // equal their masked value.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Point p = new Point();
                    p.x = x;
                    p.y = y;
                    List<Point> list = workingEditStateObj.getFreeCutObj().first;
                    list.add(p);
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    workingEditStateObj.setCurrentAction(editAction);
                    EditStateObj editStateObj = new EditStateObj(workingEditStateObj);
                    undoStateObjs.push(editStateObj);
                }
            } else
                getParent().requestDisallowInterceptTouchEvent(false);
        } else if (editAction == ACTION_ERASE && bitmap != null) {
            if (!isMultiTouch) {
                getParent().requestDisallowInterceptTouchEvent(true);
                // A down event starts a new subpath at the raised touch point.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    eraseActWorkingX = x;
                    eraseActWorkingY = y;
                    eraseActWorkingPath.moveTo(x, y);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The curve uses the new point as control and ends at the previous one, so the
                    // path lags one sample behind the finger.
                    eraseActWorkingPath.quadTo(x, y, eraseActWorkingX, eraseActWorkingY);
                    eraseActWorkingX = x;
                    eraseActWorkingY = y;
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Joins the lagging curve to the last touch point.
                    eraseActWorkingPath.lineTo(eraseActWorkingX, eraseActWorkingY);
                    // The whole stroke is burned into the mask before the undo snapshot and
                    // before the path is reset for the next stroke.
                    newCanvas.drawPath(eraseActWorkingPath, eraser);
                    // The snapshot is taken after the stroke is in the mask, so undo removes the
                    // whole stroke at once.
                    addToUndoList();
                    invalidate();
                    // invalidate only schedules a draw, so resetting here leaves the next frame
                    // with an empty working path; the stroke is already in the mask.
                    eraseActWorkingPath.reset();
                }
            } else
                getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    /**
     * Copies the whole mask into an int array, width times height; a 1080x1920 view gives
     * 2,073,600 ints, about 8MB per snapshot. The working state and the pushed copy hold the same
     * array, and the copy also gets the erase path.
     */
    private void addToUndoList() {
        workingEditStateObj.setCurrentAction(editAction);
        workingEditStateObj.setNewErasePath(true);
        int[] pix = new int[erasePathDrawingBitmap.getWidth() * erasePathDrawingBitmap.getHeight()];
        erasePathDrawingBitmap.getPixels(pix, 0, erasePathDrawingBitmap.getWidth(), 0, 0, erasePathDrawingBitmap.getWidth(), erasePathDrawingBitmap.getHeight());
        workingEditStateObj.setPix(pix);
        EditStateObj editStateObj = new EditStateObj(workingEditStateObj);
        editStateObj.setePath(eraseActWorkingPath);
        editStateObj.setPix(pix);
        undoStateObjs.push(editStateObj);

    }

    /**
     * Erase the parts of the image which are overlaps by our drawing paths
     */
    public Bitmap eraseImageScreenShot(View img) {
        System.out.println("erasing the image..........");
        if (workingEditStateObj.isNewErasePath) {
            hideTouchPointer = true;
            invalidate();
            System.out.println("erasing............." + workingEditStateObj.isNewErasePath);
            eraseActWorkingPath.reset();
            Bitmap resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            img.draw(new Canvas(resultBitmap));
            Bitmap tBitmap = ImageTrans.Companion.trim(resultBitmap, 0);
            clearCanvas();
            return tBitmap;
        } else
            return null;
    }

    /**
     * invalidate the view
     */
    public void viewInvalidate() {
        this.invalidate();
    }

    /**
     * push a copy of the state onto the stack, dropping entries and retrying when it fails
     *
     * @param editStateObj
     * @param undoStack
     */
    private void pushToStack(EditStateObj editStateObj, ArrayDeque<EditStateObj> undoStack) {
        boolean isPushed = false;
        int countTimes = 0;
        while (!isPushed && countTimes < 5) {
            try {
                undoStack.push(new EditStateObj(editStateObj));
                isPushed = true;
            } catch (Exception e) {
                Iterator<EditStateObj> it = undoStack.descendingIterator();
                while (it.hasNext()) {
                    EditStateObj item = it.next();
                    if (editStateObj.getBitmap() != null) {
                        countTimes += 1;
                        undoStack.remove(item);
                        break;
                    }
                }
            }
        }
    }

    /*
     * resize the bitmap to the view and push it as a new state in the undo list*/
    public Bitmap resizeBitmapAndAddToUndoList(final Bitmap bitmap) {
        Dialog di = new DialogProgressIndicator(getContext(), false).getDialog();
        di.show();
        Glide.with(getContext())
                .load(bitmap)
                .override(getWidth(), getHeight())
                .fitCenter()
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Bitmap bm = BitmapUtility.drawableToBitmap(resource);
                        System.out.println("Bitmap Size......" + BitmapUtility.byteSizeOfBitmap(bitmap) / 1024);

                        /*bitmap related stuff such as as width, height, working canvas are being initiated here*/
                        setFilteredBitmap();
                        workingEditStateObj.setBitmap(bm);
                        workingEditStateObj.setActionApplyState(true);
                        pushToStack(workingEditStateObj, undoStateObjs);
                        viewInvalidate();
                        di.dismiss();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        workingEditStateObj.setBitmap(bitmap);
                        workingEditStateObj.setActionApplyState(true);
                        pushToStack(workingEditStateObj, undoStateObjs);
                        viewInvalidate();
                        di.dismiss();
                    }

                });

        return bitmap;
    }

    /**
     * A fully opaque white mask lets DST_IN show the whole image until strokes clear parts of it.
     */
    private void setFilteredBitmap() {
        erasePathDrawingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        newCanvas = new Canvas(erasePathDrawingBitmap);
        newCanvas.save();
        newCanvas.drawARGB(255, 255, 255, 255);
    }


    /*
     * for the crop freeCut image apply changes
     * */
    @SuppressWarnings({"SuspiciousNameCombination", "ConstantConditions"})
    public Bitmap freeCropImageApplyChanges(Float rotation) {
        if (workingEditStateObj.getFreeCutObj().first != null && !workingEditStateObj.getFreeCutObj().first.isEmpty()) {
            workingEditStateObj.getFreeCutObj().first.add(workingEditStateObj.getFreeCutObj().first.get(0));
            Bitmap finalBitmap = freeCropImageAction(rotation);
            return ImageTrans.Companion.trim(finalBitmap, 0);
        }
        return null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * free cut image crop the screen image based on the pic part
     *
     * @param angle
     * @return
     */
    private Bitmap freeCropImageAction(Float angle) {
        // The outline is filled with a default fill paint, then the image is drawn with SRC_IN so
        // only pixels inside the shape stay. Rotating the canvas first turns shape and image
        // together around the centre.
        Bitmap working = getWorkingImage();
        Bitmap dummy = getDummyImage(working);
        Canvas tCanvas = new Canvas(dummy);
        Paint tPaint = new Paint();

        dummy.setHasAlpha(true);
        tPaint.setAntiAlias(true);
        Path tPath = new Path();
        tPath.moveTo(workingEditStateObj.getFreeCutObj().first.get(0).x, workingEditStateObj.getFreeCutObj().first.get(0).y);
        for (int mCount = 0; mCount < workingEditStateObj.getFreeCutObj().first.size(); mCount++) {
            tPath.lineTo(workingEditStateObj.getFreeCutObj().first.get(mCount).x, workingEditStateObj.getFreeCutObj().first.get(mCount).y);
        }
        int cw = tCanvas.getWidth(), ch = tCanvas.getHeight();
        // Same centring as onDraw, so outline points in view coordinates line up with the image; a
        // 1080x1350 image on a 1080x1920 canvas is offset by (0, 285).
        float dx = (cw - working.getWidth()) * .5f;
        float dy = (ch - working.getHeight()) * .5f;
        if (angle != null)
            tCanvas.rotate(angle, cw / 2, ch / 2);

        tCanvas.drawPath(tPath, tPaint);
        tPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        tCanvas.drawBitmap(working, dx, dy, tPaint);

        clearCanvas();

        return dummy;
    }

    /*
     * return the specific dummy canvas size*/
    private Bitmap getDummyImage(Bitmap working) {
        return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

    }

    /*
     * get working image based on have any processed changes on it*/
    private Bitmap getWorkingImage() {
        Bitmap working;
        if (workingEditStateObj.getBitmap() != null) {
            working = workingEditStateObj.getBitmap();
            System.out.println("getWorkingImage() have working bitmap");
        } else {
            working = bitmap;
            System.out.println("getWorkingImage() don't have working bitmap");
        }
        return working;
    }

    /**
     * it's not void the paint object
     */
    private void clearCanvas() {
        //clear the tail in differ action
        workingEditStateObj.getFreeCutObj().first.clear();
        // Clearing the flag makes eraseImageScreenShot return null until another erase stroke is
        // made.
        workingEditStateObj.setNewErasePath(false);
    }

    /**
     * Reset the original bitmap
     */
    public void resetSrcImg() {
        bitmap = originalBitmap.get(0);
        workingBitmap = bitmap;
        workingEditStateObj.setBitmap(null);
        this.invalidate();
    }

    /**
     * clear the free cut path from the canvas
     */
    public void sweepTheCanvas() {
        // Removes the outline without adding an undo entry.
        if (workingEditStateObj.getFreeCutObj().first != null && !workingEditStateObj.getFreeCutObj().first.isEmpty()) {
            workingEditStateObj.getFreeCutObj().first.clear();
            invalidate();
        }
    }

    public Bitmap getWorkingBitmap() {
        return workingBitmap;
    }

    /*
     * set the working bitmap in the working canvas*/
    public void setWorkingBitmap(Bitmap newBitmap) {
        if (workingEditStateObj != null) {
            Dialog di = new DialogProgressIndicator(getContext(), false).getDialog();
            di.show();
            Glide.with(getContext())
                    .load(newBitmap)
                    .override(getWidth(), getHeight())
                    .fitCenter()
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            Bitmap bm = BitmapUtility.drawableToBitmap(resource);
                            workingEditStateObj.setBitmap(bm);
                            invalidate();
                            requestLayout();
                            di.dismiss();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            di.dismiss();
                        }

                    });
        }
    }

    /**
     * simple Scale detection
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamped to 0.1 to 5: a factor of 4 followed by a 1.5 pinch gives 6, stored as 5.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
            System.out.println("scale detector call............" + mScaleDetector);
            invalidate();
            return true;
        }
    }

    /**
     * Only stored and returned here; drawing does not read it.
     */
    public boolean isZooming() {
        return isZooming;
    }

    public void setZooming(boolean zooming) {
        isZooming = zooming;
    }

    /**
     * Returns the live deque, so changes made by callers affect undo directly.
     */
    public ArrayDeque<EditStateObj> getUndoStateObjs() {
        return undoStateObjs;
    }

    public void setUndoStateObjs(ArrayDeque<EditStateObj> undoStateObjs) {
        this.undoStateObjs = undoStateObjs;
    }

    public ArrayDeque<EditStateObj> getRedoStateObjs() {
        return redoStateObjs;
    }

    public void setRedoStateObjs(ArrayDeque<EditStateObj> redoStateObjs) {
        this.redoStateObjs = redoStateObjs;
    }


    /**
     * hasPoints is true when the free-cut outline has any points.
     */
    public interface CheckPointOnTheCanvas {
        void changes(boolean hasPoints);
    }
}
