/*
 * Holds an activity-scoped LiveData flag for floating action button visibility, which starts as
 * true so the button shows until false is posted.
 */
package com.ralvoro.stickermaker;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class MainActivityViewModel extends AndroidViewModel {

    public MutableLiveData<Boolean> fabVisibleStatus;

    public MainActivityViewModel(Application application) {
        super(application);
        fabVisibleStatus = new MutableLiveData<>();
        fabVisibleStatus.setValue(true);
    }

}
