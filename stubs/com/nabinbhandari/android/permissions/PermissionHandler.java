package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

/** Stand-in for the Permissions library's callback. */
public abstract class PermissionHandler {
    public abstract void onGranted();

    /**
     * Abstract here, unlike the library, where onDenied has a default body.
     */
    public abstract void onDenied(Context context, ArrayList<String> deniedPermissions);
}
