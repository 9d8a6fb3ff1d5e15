package com.sangcomz.fishbun;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

/**
 * Stand-in for the FishBun image picker: {@link #startAlbum()} starts {@link PickerActivity} for
 * result, which hands the choice to the system's image picker and returns at most the max count
 * of picked image Uris as the ArrayList extra {@code intent_path}. Look-and-feel settings are
 * accepted and not used.
 */
public class FishBun {
    private final Fragment fragment;
    private int maxCount = 30;
    private int requestCode = 27;
    private String actionBarTitle;

    private FishBun(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FishBun with(Fragment fragment) {
        return new FishBun(fragment);
    }

    public FishBun setImageAdapter(ImageAdapter imageAdapter) {
        return this;
    }

    public FishBun setMaxCount(int count) {
        this.maxCount = count;
        return this;
    }

    public FishBun setPickerSpanCount(int spanCount) {
        return this;
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        return this;
    }

    public FishBun setActionBarTitleColor(int actionBarTitleColor) {
        return this;
    }

    public FishBun setAlbumSpanCount(int portraitSpanCount, int landscapeSpanCount) {
        return this;
    }

    public FishBun setButtonInAlbumActivity(boolean isButton) {
        return this;
    }

    public FishBun setCamera(boolean isCamera) {
        return this;
    }

    public FishBun exceptGif(boolean isExcept) {
        return this;
    }

    public FishBun setReachLimitAutomaticClose(boolean isAutomaticClose) {
        return this;
    }

    public FishBun setHomeAsUpIndicatorDrawable(Drawable icon) {
        return this;
    }

    public FishBun setDoneButtonDrawable(Drawable icon) {
        return this;
    }

    public FishBun setAllViewTitle(String allViewTitle) {
        return this;
    }

    public FishBun setActionBarTitle(String actionBarTitle) {
        this.actionBarTitle = actionBarTitle;
        return this;
    }

    public FishBun textOnImagesSelectionLimitReached(String message) {
        return this;
    }

    public FishBun textOnNothingSelected(String message) {
        return this;
    }

    public FishBun setSelectCircleStrokeColor(int strokeColor) {
        return this;
    }

    public FishBun setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * FishBun opens its own album grid, but this stub starts PickerActivity and passes it only the
     * max count and the title.
     */
    public void startAlbum() {
        Intent intent = new Intent(fragment.requireContext(), PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(PickerActivity.EXTRA_TITLE, actionBarTitle);
        fragment.startActivityForResult(intent, requestCode);
    }
}
