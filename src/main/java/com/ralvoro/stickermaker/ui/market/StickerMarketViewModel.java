/*
 * Holds the market screen's text, set once to a fixed placeholder in the constructor and exposed
 * only as read-only LiveData.
 */
package com.ralvoro.stickermaker.ui.market;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StickerMarketViewModel extends ViewModel {

    private final MutableLiveData<String > mText;

    public StickerMarketViewModel(){
        mText = new MutableLiveData<>();
        mText.setValue("Soon!");
    }

    public LiveData<String> getText(){
        return  mText;
    }
}
