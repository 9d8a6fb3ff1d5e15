/*
 * Holds the image editor's shared state as LiveData: the source image URI, the working bitmap,
 * undo and redo deques of EditStateObj, the target sticker pack identifier, and a code that marks
 * a finished edit. Free crop and erase each run an AsyncTask that shows a progress dialog and asks
 * ImageEditView for the new bitmap on a worker thread. Back on the main thread, the task refreshes
 * the view, pushes any non-null result onto the undo list and publishes the action code. Saving
 * runs a similar task that writes the bitmap into the current sticker pack and, on success,
 * finishes the hosting activity with the saved name and location.
 */
package com.ralvoro.stickermaker.ui.image.edit;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.ralvoro.stickermaker.InitViewModel;
import com.ralvoro.stickermaker.ui.sticker.StickerFileSaveUtil;
import com.ralvoro.stickermaker.ui.sticker.model.SavedStickerReturnData;
import com.ralvoro.stickermaker.util.AppConst;
import com.ralvoro.stickermaker.util.DialogProgressIndicator;

import java.util.ArrayDeque;

public class ImageEditorMainViewModel extends InitViewModel {

    MutableLiveData<String> imageUri;
    MutableLiveData<ArrayDeque<EditStateObj>> undoStateObjs;
    MutableLiveData<ArrayDeque<EditStateObj>> redoStateObjs;
    //This bitmap will have undo and redo actions
    MutableLiveData<Bitmap> workingBitmap;
    MutableLiveData<String> stickerPackIdentifier;

    public boolean isBackFromCropFragment = false;

    /**
     * Carries the ImageEditView action constant of the most recently finished crop or erase task,
     * so observers learn that the dialog is closed and the view refreshed.
     */
    MutableLiveData<Integer> applyActionCompleteState;

    public ImageEditorMainViewModel(@NonNull Application application) {
        super(application);
        imageUri = new MutableLiveData<>();
        undoStateObjs = new MutableLiveData<>();
        redoStateObjs = new MutableLiveData<>();
        workingBitmap = new MutableLiveData<>();
        stickerPackIdentifier = new MutableLiveData<>();
        applyActionCompleteState = new MutableLiveData<>();
    }

    public MutableLiveData<Integer> getApplyActionCompleteState() {
        return applyActionCompleteState;
    }

    /**
     * Uses setValue, so callers must be on the main thread; the task callbacks below that write
     * this field also run there.
     */
    public void setApplyActionCompleteState(Integer v) {
        this.applyActionCompleteState.setValue(v);
    }

    public MutableLiveData<Bitmap> getWorkingBitmap() {
        return workingBitmap;
    }

    public void setWorkingBitmap(Bitmap b) {
        this.workingBitmap.setValue(b);
    }

    public MutableLiveData<String> getImageUri() {
        return imageUri;
    }

    public void setImageUri(String uri) {
        this.imageUri.setValue(uri);
    }

    public MutableLiveData<ArrayDeque<EditStateObj>> getUndoStateObjs() {
        return undoStateObjs;
    }

    public void setUndoStateObjs(ArrayDeque<EditStateObj> undoStateObjs) {
        this.undoStateObjs.setValue(undoStateObjs);
    }

    public MutableLiveData<ArrayDeque<EditStateObj>> getRedoStateObjs() {
        return redoStateObjs;
    }

    public void setRedoStateObjs(ArrayDeque<EditStateObj> redoStateObjs) {
        this.redoStateObjs.setValue(redoStateObjs);
    }

    public MutableLiveData<String> getStickerPackIdentifier() {
        return stickerPackIdentifier;
    }

    public void setStickerPackIdentifier(String stickerPackIdentifier) {
        this.stickerPackIdentifier.setValue(stickerPackIdentifier);
    }

    /**
     * Returns at once; the result arrives later through the undo list and
     * applyActionCompleteState. Each call creates a new task with its own progress dialog.
     */
    public void freeCropTheImage(Context context, ImageEditView imageEditView,Float rotation){
        freeCropAsync freeCropAsync = new freeCropAsync(context, imageEditView,rotation);
        freeCropAsync.execute();
    }


    private class freeCropAsync extends AsyncTask<Void, Void, Bitmap> {
        Context context;
        ImageEditView imageEditView;
        Float rotation;
        Dialog di;

        public freeCropAsync(Context context, ImageEditView imageEditView,Float rotation) {
            this.context = context;
            this.imageEditView = imageEditView;
            this.rotation = rotation;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Runs on a background thread, so the view is only asked to build the bitmap here;
            // invalidation and undo bookkeeping wait for onPostExecute on the main thread.
            return imageEditView.freeCropImageApplyChanges(rotation);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and kept in di so onPostExecute can dismiss
            // it once the result is back.
            di = new DialogProgressIndicator(context, false).getDialog();
            di.show();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            System.out.println("end of freeCropAsync.................");
            imageEditView.viewInvalidate();
            di.dismiss();
            // A null result skips the undo push, but the completion code below is still published,
            // so observers hear about the end of the crop either way.
            if (bitmap != null) {
                //Add this change to Undo list
                imageEditView.resizeBitmapAndAddToUndoList(bitmap);
            }
            applyActionCompleteState.setValue(ImageEditView.ACTION_FREE_CUT);
        }
    }

    public void eraseTheImage(Context context, ImageEditView imageEditView,Float rotation){
        eraseImageAsync eraseImageAsync = new eraseImageAsync(context, imageEditView,rotation);
        eraseImageAsync.execute();
    }

    private class eraseImageAsync extends AsyncTask<Void, Void, Bitmap> {
        Context context;
        ImageEditView imageEditView;
        Float rotation;
        Dialog di;

        public eraseImageAsync(Context context, ImageEditView imageEditView,Float rotation) {
            this.context = context;
            this.imageEditView = imageEditView;
            this.rotation = rotation;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The erased bitmap comes from the view's own erase capture, taken on the worker
            // thread.
            return imageEditView.eraseImageScreenShot(imageEditView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            di = new DialogProgressIndicator(context, false).getDialog();
            di.show();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageEditView.viewInvalidate();
            di.dismiss();
            if (bitmap != null) {
                imageEditView.resizeBitmapAndAddToUndoList(bitmap);
            }
            // Published even when bitmap is null, so listeners are told every time that the erase
            // task ended.
            applyActionCompleteState.setValue(ImageEditView.ACTION_ERASE);
        }
    }

    /**
     * The bitmap goes into the pack whose identifier is stored in stickerPackIdentifier, read when
     * the task's background step runs rather than at this call.
     */
    public void saveImageToLocal(FragmentActivity fragmentActivity,Bitmap bitmap, boolean goBackStatus){
        SaveImageToLocalAsync saveImageToLocalAsync = new SaveImageToLocalAsync(fragmentActivity,bitmap,goBackStatus);
        saveImageToLocalAsync.execute();
    }

    public class SaveImageToLocalAsync extends AsyncTask<Void, Void, SavedStickerReturnData> {
        FragmentActivity fragmentActivity;
        Bitmap bitmap;
        boolean goBackStatus;
        Dialog di;

        public SaveImageToLocalAsync(FragmentActivity fragmentActivity, Bitmap bitmap, boolean goBackStatus){
            this.fragmentActivity = fragmentActivity;
            this.bitmap = bitmap;
            this.goBackStatus = goBackStatus;
        }

        @Override
        protected SavedStickerReturnData doInBackground(Void... voids) {
            // A null bitmap yields a null result, which onPostExecute treats as no save: the
            // dialog closes and the activity stays open.
            if(bitmap==null){
                System.out.println("bitmap is null.............");
                return null;
            }
            // getValue returns whatever identifier was last set, or null if none was, and passes
            // it on to the save utility unchanged.
            return StickerFileSaveUtil.saveSingleEditedStickerFile(getStickerPackIdentifier().getValue(),bitmap, fragmentActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            di = new DialogProgressIndicator(fragmentActivity, false).getDialog();
            di.show();
        }

        @Override
        protected void onPostExecute(SavedStickerReturnData savedStickerReturnData) {
            super.onPostExecute(savedStickerReturnData);
            // Dismissed before the result is handled so the dialog does not outlive the activity
            // finished below.
            di.dismiss();
            if (savedStickerReturnData != null) {
                Intent intent = new Intent();
                intent.putExtra(AppConst.STICKER_NAME,savedStickerReturnData.getImgName());
                intent.putExtra(AppConst.STICKER_SAVED_LOCATION,savedStickerReturnData.getSavedLocation());

                // The caller reads the sticker name and location from the extras.
                fragmentActivity.setResult(Activity.RESULT_OK, intent);
                fragmentActivity.finish();
            }
        }
    }
}
