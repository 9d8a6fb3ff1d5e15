/*
 * Holds the home screen's state: the pack list, the selected pack and the chosen action code,
 * shared with other screens through an activity-scoped provider. initPacks loads packs from the
 * repository with the inherited realm, marks each pack's whitelist state on a background task, and
 * publishes the list. deleteCurrentPack removes the selected pack's records and its sticker
 * folder.
 */
package com.ralvoro.stickermaker.ui.home;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.ralvoro.stickermaker.InitViewModel;
import com.ralvoro.stickermaker.repo.PackRepo;
import com.ralvoro.stickermaker.ui.full.pack.WhitelistCheck;
import com.ralvoro.stickermaker.ui.sticker.model.StickerPack;
import com.ralvoro.stickermaker.util.FileUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeViewModel extends InitViewModel {

    Context context;

    /**
     * Not final because setStickerPacks can replace the LiveData object.
     */
    private MutableLiveData<ArrayList<StickerPack>> stickerPacks;
    private final MutableLiveData<StickerPack> selectedStickerPack;
    private final MutableLiveData<Integer> packAction;

    PackRepo packRepo;

    public HomeViewModel(@NonNull Application application) {
        super(application);
        this.context = application;
        packRepo = new PackRepo();
        stickerPacks = new MutableLiveData<>();
        selectedStickerPack = new MutableLiveData<>();
        packAction = new MutableLiveData<>();
    }

    /**
     * The repository load runs on the calling thread; the task captures the current stickerPacks
     * object, so its result goes to that object even if it is replaced later.
     */
    public void initPacks() {

        System.out.println("initng from ViewModel.............");
        List<StickerPack> packs = packRepo.initPacks(realm);
        new WhiteListCheckAsyncTask(context, packs, stickerPacks).execute();
    }

    /**
     * Requires a selected pack: getValue() must be non-null for both the query and the folder
     * path. Every record with that identifier is deleted in one transaction, then the folder named
     * after the identifier under the sticker save location is deleted recursively.
     */
    public void deleteCurrentPack() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(StickerPack.class)
                        .equalTo("identifier", selectedStickerPack.getValue().getIdentifier())
                        .findAll().deleteAllFromRealm();
            }
        });

        String fileLocation = FileUtils.stickerSaveLocation(context);
        String folderIdentifier = selectedStickerPack.getValue().getIdentifier();
        String destinationPath = fileLocation + folderIdentifier;

        FileUtils.deleteTheStickerFolderRecursively(new File(destinationPath));

    }

    public MutableLiveData<ArrayList<StickerPack>> getStickerPacks() {
        return stickerPacks;
    }


    public MutableLiveData<Integer> getPackAction() {
        return packAction;
    }

    public void setPackAction(Integer actionCode) {
        this.packAction.setValue(actionCode);
    }

    /**
     * Replaces the object rather than its value, so observers of the old object receive no later
     * updates made through the new one.
     */
    public void setStickerPacks(MutableLiveData<ArrayList<StickerPack>> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    public MutableLiveData<StickerPack> getSelectedStickerPack() {
        return selectedStickerPack;
    }

    public void setSelectedStickerPack(StickerPack selectedStickerPack) {
        this.selectedStickerPack.setValue(selectedStickerPack);
    }


    /**
     * Fills in the whitelist flag of each pack off the main thread, then publishes the list on the
     * main thread.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<Void, Void, List<StickerPack>> {
        MutableLiveData<ArrayList<StickerPack>> saveTo;
        List<StickerPack> packs;
        Context context;

        WhiteListCheckAsyncTask(Context context, List<StickerPack> packs, MutableLiveData<ArrayList<StickerPack>> saveTo) {
            this.context = context;
            this.packs = packs;
            this.saveTo = saveTo;
        }

        @Override
        protected final List<StickerPack> doInBackground(Void... ignored) {
            for (StickerPack stickerPack : packs) {
                // Each pack is updated in place, so the list that is published is the same list
                // given to the constructor.
                stickerPack.setIsWhitelisted(WhitelistCheck.isWhitelisted(context, stickerPack.getIdentifier()));
            }
            return packs;
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPacks) {
            System.out.println("set data from background...............");

            // setValue is allowed here because onPostExecute runs on the main thread; it publishes
            // the packs field, the same object doInBackground returned.
            saveTo.setValue((ArrayList<StickerPack>) packs);
        }
    }


}
