/*
 * Keeps the single stored AdsVisibility record in step with a LiveData that screens can observe.
 * The constructor reads the first stored record through fetchAdsVisibility and hands it to
 * setAdsVisibilityType. That method publishes the value, deletes every AdsVisibility record in a
 * background transaction and, once the delete succeeds, writes the given value back on this
 * instance. Subclasses share the public Realm instance, which stays open until onCleared.
 */
package com.ralvoro.stickermaker;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ralvoro.stickermaker.models.AdsVisibility;

import io.realm.Realm;
import io.realm.RealmResults;

public abstract class InitViewModel extends AndroidViewModel {

    /**
     * Realm instances are bound to the thread that opened them, so every method here must run on
     * the thread that built this ViewModel.
     */
    public Realm realm = Realm.getDefaultInstance();
    private final MutableLiveData<AdsVisibility> adsVisibilityType;

    public InitViewModel(Application application) {
        super(application);

        adsVisibilityType = new MutableLiveData<>();

        fetchAdsVisibility();
    }

    public void fetchAdsVisibility() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AdsVisibility currentAdsVisibility = realm.where(AdsVisibility.class)
                        .findFirst();

                // This runs inside a synchronous transaction, so the async delete below is queued
                // from within it. A detached copy is passed on, since the delete invalidates the
                // stored record before it is inserted again.
                setAdsVisibilityType(currentAdsVisibility == null ? null : realm.copyFromRealm(currentAdsVisibility));
            }
        });
    }

    public MutableLiveData<AdsVisibility> getAdsVisibilityType() {
        return this.adsVisibilityType;
    }

    public void setAdsVisibilityType(AdsVisibility adsVisibilityType) {
        this.adsVisibilityType.setValue(adsVisibilityType);

        // The delete runs off the calling thread, and its success callback is delivered back on
        // the calling thread, which must have a Looper.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<AdsVisibility> currentAdsVisibilities = realm
                        .where(AdsVisibility.class)
                        .findAll();

                currentAdsVisibilities.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // This is the method parameter, not the LiveData field, so passing null clears the
                // stored record and saves nothing in its place.
                if (adsVisibilityType != null) {
                    saveNewAddVisibilityType(adsVisibilityType);
                }
            }
        });
    }

    private void saveNewAddVisibilityType(AdsVisibility adsVisibilityType) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(adsVisibilityType);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        realm.close();
    }
}
