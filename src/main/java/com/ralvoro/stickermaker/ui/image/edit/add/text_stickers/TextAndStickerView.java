/*
 * Keeps a set of text and image sticker items in an insertion-ordered map and paints them in that
 * order. On ACTION_DOWN it tests every item against its delete, edit, rotate and body areas, picks
 * the current item and sets a status. ACTION_MOVE then moves, or rotates and scales, that item by
 * finger deltas, and UP or CANCEL returns to idle. changeText and the styling setters act only on
 * the current item, and only when it is text. A listener hears about deletes and edit taps, and is
 * asked to hide the text editor.
 */
package com.ralvoro.stickermaker.ui.image.edit.add.text_stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.LinkedHashMap;

public class TextAndStickerView extends View {

    private final Paint rectPaint = new Paint();
    private final Paint boxPaint = new Paint();
    /**
     * Keys come from ++imageCount, so they start at 1 and never repeat. Iteration order is both
     * paint order and hit-test order.
     */
    private final LinkedHashMap<Integer, TextAndStickerItem> bank = new LinkedHashMap<>();
    private Context mContext;
    private EditText mEditText;
    private EditTextObjectListener editTextObjectListener;
    /**
     * Last touch position, used to turn each move event into a delta from the previous one.
     */
    private float oldx;
    private  float oldy;
    /**
     * Set on ACTION_DOWN, read on ACTION_MOVE, and reset to idle on UP or CANCEL.
     */
    private int currentStatus;

    /**
     * Only ever increases, even after deletes or clear(), so a key is never reused.
     */
    private int imageCount;
    /**
     * Reused scratch point for hit testing, so no object is allocated per touch. Touch coordinates
     * are truncated to int when stored here.
     */
    private final Point mPoint = new Point(0, 0);

    /**
     * Selected item that moves, rotates and styling changes act on. It is null when nothing is
     * selected.
     */
    private TextAndStickerItem currentItem;


    private static final int STATUS_IDLE = 0;
    private static final int STATUS_MOVE = 1;
    private static final int STATUS_DELETE = 2;
    private static final int STATUS_ROTATE = 3;
    private static final int STATUS_EDIT_TEXT = 4;

    public TextAndStickerView(Context context) {
        super(context);
        init(context);
    }

    public TextAndStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextAndStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        currentStatus = STATUS_IDLE;
        rectPaint.setColor(Color.RED);
        // Alpha runs from 0 to 255, so 100 gives a translucent red.
        rectPaint.setAlpha(100);
    }

    public void setEditText(EditText editText) {
        this.mEditText = editText;
    }

    public void clearTextContent() {
        if (null != this.mEditText) {
            this.mEditText.setText(null);
        }
    }

    /**
     * When the item still has isInitLayout set, requestLayout leads to onMeasure, which runs
     * resetView once for this item.
     */
    public void changeText(String text) {
        if (currentItem != null) {
            // Image stickers ignore text changes.
            if (currentItem.getObjType() == TextAndStickerItem.OBJ_TEXT) {
                currentItem.changeText(text);
                currentItem.isDrawHelpTool = true;
                if(currentItem.isInitLayout){
                    this.requestLayout();
                }
                invalidate();
            }
        }
    }


    /**
     * Hides the old selection's help tools but does not make the new image current, so the styling
     * setters still target the previous currentItem.
     */
    public void addBitImage(Bitmap addBit) {
        TextAndStickerItem item = new TextAndStickerItem(getContext(), TextAndStickerItem.OBJ_IMAGE);
        item.init(addBit, this);
        if (currentItem != null) {
            currentItem.isDrawHelpTool = false;
        }
        bank.put(++imageCount, item);
        invalidate();
    }

    /**
     * One-time placement of a freshly created text item. The flag is cleared before resetView, so
     * later measures leave the item where the user put it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        System.out.println("you are on onMeasure...............................");
        if (currentItem !=null) {
            if (currentItem.getObjType() == TextAndStickerItem.OBJ_TEXT) {
                if (currentItem.isInitLayout) {
                    System.out.println("resetting the window.........................");
                    currentItem.isInitLayout = false;
                    resetView();
                }
            }

        }
    }

    /**
     * Needs a non-null currentItem and a measured size. For example, a 1080x1920 view centres the
     * item at 540, 960 with no rotation and scale 1.
     */
    public void resetView() {
        currentItem.layout_x = getMeasuredWidth() / 2;
        currentItem.layout_y = getMeasuredHeight() / 2;
        currentItem.rotateAngle = 0;
        currentItem.textScale = 1f;
        currentItem.mTextContents.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        System.out.println("on draw!!~");
        // Later entries paint over earlier ones.
        for (Integer id : bank.keySet()) {
            TextAndStickerItem item = bank.get(id);
            item.draw(canvas);
        }
    }

    public void refreshTheView(){
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * Unlike addBitImage, the new text item becomes current, so changeText and the setters apply
     * to it right away.
     */
    public void createAddNewTextObj() {
        if (currentItem != null) {
            currentItem.isDrawHelpTool = false;
        }
        TextAndStickerItem item = new TextAndStickerItem(getContext(), TextAndStickerItem.OBJ_TEXT);
        item.initText(this);
        this.currentItem = item;
        bank.put(++imageCount, item);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts from the View default, which is normally false for a non-clickable view. Every
        // branch that selects an item sets it to true.
        boolean flag = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                System.out.println("On Action down.....");
                int deletedId = -1;
                // The loop does not break, so every item is tested and the last match in insertion
                // order wins. That is the topmost one painted. Per item, the delete area is
                // checked first, then edit (text only), then rotate, then the body.
                for (Integer id : bank.keySet()) {
                    TextAndStickerItem item = bank.get(id);
                    System.out.println("sticker item..........."+item.toString());
                    if (item.detectDeleteRect.contains(x, y)) {
                        System.out.println("your are going to delete the text..........");
                        // a delete hit does not consume the event; removal, and the listener call,
                        // happen after the loop
                        deletedId = id;
                        // A later item that matches an edit, rotate or body hit overwrites this
                        // status, and the delete below is then skipped.
                        currentStatus = STATUS_DELETE;
                    } else if(item.getObjType() == TextAndStickerItem.OBJ_TEXT && item.detectEditRect.contains(x,y)){
                        System.out.println("your are going to edit the text..........");
                        if (currentItem != null) {
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        item.isDrawHelpTool = true;
                        currentStatus = STATUS_EDIT_TEXT;
                        flag = true;
                        if(editTextObjectListener!=null){
                            editTextObjectListener.onEdit(currentItem);
                        }
                    } else if (item.detectRotateRect.contains(x, y)) {
                        System.out.println("your are going to rotate the text..........");
                        if (currentItem != null) {
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        item.isDrawHelpTool = true;
                        currentStatus = STATUS_ROTATE;
                        oldx = x;
                        oldy = y;
                        flag = true;
                    } else if (detectInItemContent(item, x, y)) {
                        System.out.println("detected item in the content........");
                        if (currentItem != null) {
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        if (item.getObjType() != TextAndStickerItem.OBJ_TEXT) {
                            if(editTextObjectListener!=null){
                                editTextObjectListener.hideTextEditor(true);
                            }
                        }
                        currentItem.isDrawHelpTool = true;
                        flag = true;
                        currentStatus = STATUS_MOVE;
                        oldx = x;
                        oldy = y;
                    }
                }
                // A tap on empty space clears the selection and hides the editor. A delete hit
                // leaves the status at DELETE, so this branch is skipped.
                if (!flag && currentItem != null && currentStatus == STATUS_IDLE) {
                    currentItem.isDrawHelpTool = false;
                    currentItem = null;
                    if(editTextObjectListener!=null){
                        editTextObjectListener.hideTextEditor(true);
                    }
                }
                // The test against 0 is valid because keys start at 1. The item is removed only
                // when no later item claimed the touch.
                if (deletedId > 0) {
                    if (currentStatus == STATUS_DELETE) {
                        TextAndStickerItem deletedItem = bank.remove(deletedId);
                        if(editTextObjectListener!=null){
                            editTextObjectListener.onDelete(deletedItem);
                        }
                        currentStatus = STATUS_IDLE;
                    }
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (currentStatus == STATUS_MOVE) {
                    // Each delta is taken from the previous event. For example, a move from
                    // 100,200 to 110,195 calls updatePos(10, -5), and the next delta then starts
                    // from 110,195.
                    float diffX = x - oldx;
                    float diffY = y - oldy;
                    if (null != currentItem) {
                        currentItem.updatePos(diffX, diffY);
                        invalidate();
                    }
                    oldx = x;
                    oldy = y;
                } else if (currentStatus == STATUS_ROTATE) {
                    if (null != currentItem) {
                        // Passes the previous point along with the delta, so the item can work out
                        // angle and scale against its own centre.
                        currentItem.updateRotateAndScale(oldx, oldy, x - oldx, y - oldy);
                        invalidate();
                    }
                    oldx = x;
                    oldy = y;
                }

                // Move events are always consumed, even when idle, so the gesture keeps reaching
                // this view.
                flag = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Ends the gesture, so further moves do nothing until the next ACTION_DOWN picks
                // an item.
                currentStatus = STATUS_IDLE;
                flag = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                currentStatus = STATUS_IDLE;
                flag = false;
                break;
            }
        }
        return flag;
    }



    /**
     * onDelete gets the item after it has been removed from the bank. onEdit fires when an edit
     * area is tapped. hideTextEditor(true) fires when an image is selected or the selection is
     * cleared.
     */
    public interface EditTextObjectListener {
        void onDelete(TextAndStickerItem item);
        void onEdit(TextAndStickerItem item);
        void hideTextEditor(boolean hide);
    }

    /**
     * Rotates the touch point by minus the item's angle around its box centre, so it can be tested
     * against the unrotated box. Text items use mHelpBoxRect and images use helpBox.
     */
    private boolean detectInItemContent(TextAndStickerItem item, float x, float y) {
        this.mPoint.set((int) x, (int) y);
        if (item.getObjType() == TextAndStickerItem.OBJ_TEXT) {
            RectUtil.rotatePoint(this.mPoint, item.mHelpBoxRect.centerX(), item.mHelpBoxRect.centerY(), -item.rotateAngle);
            return item.mHelpBoxRect.contains(this.mPoint.x, this.mPoint.y);
        }
        RectUtil.rotatePoint(this.mPoint, item.helpBox.centerX(), item.helpBox.centerY(), -item.rotateAngle);
        return item.helpBox.contains(this.mPoint.x, this.mPoint.y);
    }

    /**
     * Returns the live map, so changes made by a caller show up in the next draw.
     */
    public LinkedHashMap<Integer, TextAndStickerItem> getBank() {
        return bank;
    }

    /**
     * Leaves currentItem and imageCount as they are, so new keys keep counting up from the old
     * value.
     */
    public void clear() {
        bank.clear();
        this.invalidate();
    }

    /**
     * This and the other styling setters do nothing unless a text item is selected.
     */
    public void setTextColor(int color) {
        if (null != this.currentItem) {
            if (this.currentItem.getObjType() == TextAndStickerItem.OBJ_TEXT) {
                this.currentItem.setTextColor(color);
                invalidate();
            }
        }
    }

    public void setTextStrokeWidth(int distance){
        if (null != this.currentItem) {
            if (this.currentItem.getObjType() == TextAndStickerItem.OBJ_TEXT) {
                this.currentItem.setStrokeWidth(distance);
                invalidate();
            }
        }
    }

    public void setTxtStrokeColor(int color){
        if (null != this.currentItem) {
            if (this.currentItem.getObjType() == TextAndStickerItem.OBJ_TEXT) {
                this.currentItem.setTxtStrokeColor(color);
                invalidate();
            }
        }else{
            System.out.println("current item null...........");
        }
    }

    public void setTextFont(int textFontId,Typeface face){
        if (null != this.currentItem) {
            if (this.currentItem.getObjType() == TextAndStickerItem.OBJ_TEXT) {
                this.currentItem.setTextTypeface(textFontId,face);
                invalidate();
            }
        }
    }

    public void setEditTextObjectListener(EditTextObjectListener editTextObjectListener) {
        this.editTextObjectListener = editTextObjectListener;
    }
}
