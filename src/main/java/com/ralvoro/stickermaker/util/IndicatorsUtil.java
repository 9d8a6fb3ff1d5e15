package com.ralvoro.stickermaker.util;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages shown at the bottom of the screen.
 */
public class IndicatorsUtil {

    public static void showSnack(String msg, Activity activity) {
        // Anchors the snackbar to the content root, so this works whatever layout the activity
        // uses.
        Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }
}
