/*
 * Holds the state of a sticker-pack editor screen and writes the finished pack to storage. The
 * screen reads and sets the working pack, the selected sticker and its position through LiveData.
 * setSavedStickerData and deleteStickerFile edit the pack and republish it. Deleting a sticker
 * that was saved before only queues its file, and the queued files are deleted when
 * saveNewPackToLocal runs. That method then saves image files on a background thread and, back on
 * the main thread, stores the pack in Realm, inserts it as JSON into the content provider and
 * reports completion through listSaveState.
 */
package com.ralvoro.stickermaker.ui.custom.pack;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ralvoro.stickermaker.ui.sticker.StickerFileSaveUtil;
import com.ralvoro.stickermaker.ui.sticker.model.Sticker;
import com.ralvoro.stickermaker.ui.sticker.model.StickerPack;
import com.ralvoro.stickermaker.ui.sticker.provider.StickerContentProvider;
import com.ralvoro.stickermaker.util.FileUtils;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateCustomPackViewModel extends AndroidViewModel {
    /**
     * Opened in the constructor and closed in onCleared, so it is valid only for the view model's
     * lifetime.
     */
    Realm realm;
    MutableLiveData<StickerPack> workingPack;
    MutableLiveData<Sticker> selectedSticker;
    MutableLiveData<Integer> selectedStickerPos;
    MutableLiveData<ListSaveStateObj> listSaveState;
    /**
     * The Application, not an Activity, so the background save can still use it after the screen
     * has gone.
     */
    Context context;
    /**
     * Files of removed stickers that had already been saved. They stay on disk until
     * saveNewPackToLocal deletes them, so nothing is removed unless the pack is saved.
     */
    ArrayList<File> needToRemoveStickerFiles;

    public CreateCustomPackViewModel(@NonNull Application application) {
        super(application);
        this.context  = application;
        realm = Realm.getDefaultInstance();
        workingPack = new MutableLiveData<>();
        selectedSticker = new MutableLiveData<>();
        selectedStickerPos = new MutableLiveData<>();
        listSaveState = new MutableLiveData<>();
        needToRemoveStickerFiles = new ArrayList<>();
    }
    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the Realm instance opened in the constructor.
        realm.close();
    }

    public MutableLiveData<StickerPack> getWorkingPack() {
        return workingPack;
    }

    public void setWorkingPack(StickerPack workingPack) {
        this.workingPack.setValue(workingPack);
    }

    public MutableLiveData<Sticker> getSelectedSticker() {
        return selectedSticker;
    }

    public void setSelectedSticker(Sticker sticker) {
        this.selectedSticker.setValue(sticker);
    }

    public MutableLiveData<Integer> getSelectedStickerPos() {
        return selectedStickerPos;
    }

    public void setSelectedStickerPos(Integer stickerPos) {
        this.selectedStickerPos.setValue(stickerPos);
    }

    /**
     * Marks the sticker at the selected position as converted, records its saved file name and
     * URL, and then republishes the pack so observers see the change. Does nothing if there is no
     * pack or no sticker list. The selected position must be set first, because its Integer value
     * is unboxed to use as the index.
     */
    public void setSavedStickerData(String savedFileName , String savedFileUrl) {
        System.out.println("setting setSavedStickerData...............");
        StickerPack tempPack = getWorkingPack().getValue();
        if (tempPack != null && tempPack.getStickers() != null) {
            List<Sticker> tempStickers = tempPack.getStickers();
            Sticker tempSticker = tempStickers.get(getSelectedStickerPos().getValue());
            tempSticker.setImageFileName(savedFileName);
            tempSticker.setSavedFileUrl(savedFileUrl);
            tempSticker.setImgConverted(true);
            tempPack.clearStickers();
            tempPack.setStickers(tempStickers);
            setWorkingPack(tempPack);
        }
    }

    /**
     * Removes the sticker at stickerPos from the working pack and republishes it, so the pack must
     * be set and its list must be an ArrayList. stickerForDelete decides whether a file must go: a
     * non-null image file name means the sticker was saved before, so its path is queued for
     * deletion at save time. A sticker without a file name has no file yet.
     */
    public void deleteStickerFile(Sticker stickerForDelete , int stickerPos){
        StickerPack tempPack = getWorkingPack().getValue();
        ArrayList<Sticker> stickerArrayList = (ArrayList<Sticker>)tempPack.getStickers();
        System.out.println("before sticker count..............."+ stickerArrayList.size());
        Sticker sticker = stickerArrayList.remove(stickerPos);
        tempPack.clearAndSetNewStickerPack(stickerArrayList);
        setWorkingPack(tempPack);
        System.out.println("after sticker count..............."+ stickerArrayList.size());

        if(stickerForDelete.getImageFileName()!=null){
            System.out.println("this is a previously saved image and gonna delete it form sticker folder....");
            String stickerIdentifier = tempPack.getIdentifier();
            // The path is save location + pack identifier + "/" + file name; for example,
            // identifier p1 and file s3.webp give the location followed by p1/s3.webp.
            String fullPath = FileUtils.stickerSaveLocation(context) + stickerIdentifier + "/"+stickerForDelete.getImageFileName();
            File file = new File(fullPath);
            needToRemoveStickerFiles.add(file);
        }else{
            System.out.println("this is a newly added image..........");
        }
    }

    /**
     * Applies the entered name and publisher to the working pack, deletes the files queued by
     * deleteStickerFile, and then starts the background save. clickAction is passed through
     * unchanged; a value of 2 makes the save raise the pack's image data version.
     */
    public void saveNewPackToLocal(String packName , String publisherName ,int clickAction){
        StickerPack tempPack = getWorkingPack().getValue();

        tempPack.setName(packName);
        tempPack.setPublisher(publisherName);

        //delete the file when user press delete button
        for (File folder : needToRemoveStickerFiles){
            FileUtils.deleteTheStickerFolderRecursively(folder);
        }

        //save to local storage
        new SaveNewPackToLocalAsync(tempPack,clickAction).execute();
    }


    /**
     * Saves the sticker files in doInBackground off the main thread, then persists the pack in
     * onPostExecute on the main thread. As an inner class it uses the view model's context and
     * listSaveState.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveNewPackToLocalAsync extends AsyncTask<Void,Void,Void>{

        StickerPack stickerPack;
        int action;
        public SaveNewPackToLocalAsync(StickerPack stickerPack , int clickAction){
            this.stickerPack =stickerPack;
            this.action = clickAction;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            List<StickerPack> addStickerPacks=new ArrayList<>();

            // The version is kept as a string: "3" becomes "4", and an empty version starts at
            // "0".
            if (action==2){
                int currentDataVersionCount;
                if(!stickerPack.getImageDataVersion().isEmpty()){
                    currentDataVersionCount = Integer.parseInt(stickerPack.getImageDataVersion())+1;
                }else{
                    currentDataVersionCount=0;
                }

                stickerPack.setImageDataVersion(String.valueOf(currentDataVersionCount));
            }

            // Flags every sticker as stored, so deleteStickerNotPushToDB keeps their files
            // afterwards.
            for (Sticker aSticker : stickerPack.getStickers()){
                aSticker.setPushedToDB(true);
            }

            addStickerPacks.add(stickerPack);
            // The Realm write runs asynchronously. The content provider insert and the 100% state
            // below can therefore run before it has committed. It uses its own instance, since the
            // screen may have closed (and onCleared closed this view model's Realm) by now.
            Realm saveRealm = Realm.getDefaultInstance();
            saveRealm.executeTransactionAsync(realm -> {
                realm.insertOrUpdate(addStickerPacks);
            }, saveRealm::close);


            ContentValues contentValues = new ContentValues();
            // The whole pack is serialized with Gson under the key stickerPack and inserted at the
            // provider's authority URI.
            String stickerPackStr = new Gson().toJson(stickerPack);
            contentValues.put("stickerPack", stickerPackStr);
            context.getContentResolver().insert(StickerContentProvider.AUTHORITY_URI, contentValues);


            // Posted as soon as the Realm write and the provider insert have been started, without
            // waiting on the Realm commit.
            listSaveState.setValue(new ListSaveStateObj(true,"100%"));

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Builds a tray image from the first sticker when the pack has none, so the pack needs
            // at least one sticker at this point.
            if (stickerPack.getTrayImageFile()==null || TextUtils.isEmpty(stickerPack.getTrayImageFile())){
                System.out.println("tray image file not null");
                String trayImgName = StickerFileSaveUtil.saveStickerPackTrayImgFileLocally(stickerPack.getIdentifier(),stickerPack.getStickers().get(0), context);
                stickerPack.setTrayImageFile(trayImgName);
            }

            // Writes every sticker file under the pack's identifier. listSaveState is passed in so
            // the utility can post progress to it.
            StickerFileSaveUtil.saveStickerPackFilesLocally(stickerPack.getIdentifier(), stickerPack.getStickers(), context , listSaveState);

            return null;
        }
    }

    /**
     * Deletes the files of stickers not yet flagged as pushed to the database. If no sticker is
     * flagged, including when the list is empty, the whole pack folder is deleted as well. For
     * example, two unpushed stickers delete both files and then the folder, while one pushed
     * sticker keeps the folder.
     */
    public void deleteStickerNotPushToDB(){
        boolean deleteTheFolder = true;
        for (Sticker aSticker : getWorkingPack().getValue().getStickers()){
            if(!aSticker.isPushedToDB()){
                String stickerIdentifier = getWorkingPack().getValue().getIdentifier();
                String fullPath = FileUtils.stickerSaveLocation(context) + stickerIdentifier + "/"+aSticker.getImageFileName();
                File file = new File(fullPath);
                FileUtils.deleteTheStickerFolderRecursively(file);
            }else{
                deleteTheFolder = false;
            }
        }

        if(deleteTheFolder){
            String stickerIdentifier = getWorkingPack().getValue().getIdentifier();
            String fullPath = FileUtils.stickerSaveLocation(context) + stickerIdentifier;
            File file = new File(fullPath);
            FileUtils.deleteTheStickerFolderRecursively(file);
        }

    }
}
