/*
 * Asks the sticker host apps' content providers whether a pack of this app's provider authority
 * was added. Each host package is asked only if it is installed and enabled, and the first
 * positive answer wins.
 */
package com.ralvoro.stickermaker.ui.full.pack;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.ralvoro.stickermaker.BuildConfig;

/**
 * Asks the sticker host apps' whitelist providers whether a pack was added to them.
 */
public class WhitelistCheck {
    static final String CONSUMER_PACKAGE = "com.whatsapp";
    static final String BUSINESS_PACKAGE = "com.whatsapp.w4b";
    private static final String PROVIDER_SUFFIX = ".provider.sticker_whitelist_check";

    /**
     * True when an installed host app reports the pack as added; false when none is installed.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        // The consumer package is checked before the business package, and the loop returns at the
        // first true.
        for (String hostPackage : new String[]{CONSUMER_PACKAGE, BUSINESS_PACKAGE}) {
            if (isInstalled(context, hostPackage) && isWhitelistedIn(context, hostPackage, identifier)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // A package that is installed but disabled counts as not installed and is skipped.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isWhitelistedIn(Context context, String hostPackage, String identifier) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(hostPackage + PROVIDER_SUFFIX)
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        // Try-with-resources closes the cursor and also accepts a null cursor, which the next line
        // turns into false.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // True only when the first row's "result" column is 1; getColumnIndexOrThrow throws
            // IllegalArgumentException if that column is missing.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
