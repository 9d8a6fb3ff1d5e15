package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Stand-in for the Permissions library: checks the permissions through the platform and calls
 * onGranted when all are granted; otherwise it asks the platform for the missing ones (the user
 * answers and tries again) and calls onDenied with them. The rationale dialog is not shown.
 */
public class Permissions {
    private static final int REQUEST_CODE = 6739;

    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            handler.onGranted();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), REQUEST_CODE);
        }
        // Runs before the user answers, unlike the library, which waits for the result.
        handler.onDenied(context, denied);
    }

    /** Stand-in for the library's dialog options. */
    public static class Options {
        public Options setRationaleDialogTitle(String rationaleDialogTitle) {
            return this;
        }
    }
}
