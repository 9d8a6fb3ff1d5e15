/*
 * Records one step of image editing: a random unique id, the current action code, an apply flag, a
 * bitmap, an erase path, a pixel array and free-cut points with their paint. Equality is decided
 * by id alone, so a copy made with the copy constructor equals the object it came from.
 */
package com.ralvoro.stickermaker.ui.image.edit;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditStateObj {
    String id;
    Path ePath;
    int[] pix;
    Bitmap bitmap;
    boolean actionApplyState = false;
    int currentAction;
    Pair<List<Point>, Paint> freeCutObj;
    boolean isNewErasePath = false;

    public EditStateObj(){
        id = UUID.randomUUID().toString();
    }

    /**
     * Copies the points into a fresh list, so later changes to the copy's list do not reach the
     * source. The bitmap, paint and id are shared by reference, and ePath, pix and isNewErasePath
     * keep their defaults. The source must already have a free-cut pair, or getFreeCutObj().first
     * throws a NullPointerException.
     */
    public EditStateObj(EditStateObj editStateObj){
        this.id = editStateObj.id;
        this.currentAction = editStateObj.getCurrentAction();
        this.actionApplyState = editStateObj.actionApplyState;
        this.bitmap = editStateObj.bitmap;
        List<Point> allPoints = new ArrayList<>();
        allPoints.addAll( editStateObj.getFreeCutObj().first);
        Paint paint = editStateObj.getFreeCutObj().second;
        this.freeCutObj = new Pair<List<Point>, Paint>(allPoints,paint);
    }

    public boolean isNewErasePath() {
        return isNewErasePath;
    }

    public void setNewErasePath(boolean newErasePath) {
        isNewErasePath = newErasePath;
    }

    public Path getePath() {
        return ePath;
    }

    public void setePath(Path ePath) {
        this.ePath = ePath;
    }

    public int[] getPix() {
        return pix;
    }

    public void setPix(int[] pix) {
        this.pix = pix;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isActionApplyState() {
        return actionApplyState;
    }

    public void setActionApplyState(boolean actionApplyState) {
        this.actionApplyState = actionApplyState;
    }

    public int getCurrentAction() {
        return currentAction;
    }

    public void setCurrentAction(int currentAction) {
        this.currentAction = currentAction;
    }

    public Pair<List<Point>, Paint> getFreeCutObj() {
        return freeCutObj;
    }

    public void setFreeCutObj(Pair<List<Point>, Paint> freeCutObj) {
        this.freeCutObj = freeCutObj;
    }



    @Override
    public boolean equals(@Nullable Object obj) {
        boolean result = true;
        // Null, or an object of any other class including a subclass, is never equal.
        if(obj!=null && obj.getClass() == this.getClass()){
            EditStateObj editStateObj = (EditStateObj) obj;
            if(editStateObj.id != this.id){
                result = false;
            }else{
                //nothing to change results till now
            }

        }else{
            result = false;
        }
        return result;
    }
}
