/*
 * Static helpers for an Android app that read and write strings in the private "myPrefs"
 * preferences file, look up build version data, hide the soft keyboard, open a Play Store listing,
 * size a grid by screen width and test whether text parses as a number. The preference helpers
 * share data only through that file, so a value stored by putSharedValues is what getSharedValue
 * returns, and getToken returns it for the key "token".
 */
package com.ralvoro.stickermaker.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.ralvoro.stickermaker.BuildConfig;

import java.text.DecimalFormat;

public class PublicUtil {

    public final static int whiteColor = Color.argb(255, 255, 255, 255);
    /**
     * Groups thousands and always shows two decimals, e.g. 1234.5 becomes "1,234.50" and 0.5
     * becomes ".50" because no integer digit is required.
     */
    public static DecimalFormat formatter = new DecimalFormat("#,###.00");

    public static String getToken(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "myPrefs", Context.MODE_PRIVATE);

        // Returns an empty string rather than null when no token has been stored.
        return prefs.getString("token","");
    }

    public static int versionCode()
    {
        return BuildConfig.VERSION_CODE;
    }

    public static String versionName()
    {
        return BuildConfig.VERSION_NAME;
    }

    public static void dismissKeyboard(Activity mActivity) {
        InputMethodManager inputManager = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hiding needs the focused view's window token, so with nothing focused the call is
        // skipped.
        if (mActivity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                    .getApplicationWindowToken(), 0);
    }

    public static void launchPlayStore(final Context context,
                                       final String packageName) {
        try {
            // Tries the market: scheme first, which a store app handles; if no activity accepts
            // it, the catch opens the same listing as a web URL. FLAG_ACTIVITY_NEW_TASK lets
            // either start work from a non-Activity context.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent
                    .setData(Uri
                            .parse("market://details?id=" + packageName));
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        // Converts the width to dp and allows one column per 120dp, truncating: 1080px at density
        // 3 is 360dp, giving 3 columns, and a screen under 120dp wide gives 0.
        float screenWidthDp = displayMetrics.widthPixels
                / displayMetrics.density;
        int scalingFactor = 120;
        return (int) (screenWidthDp / scalingFactor);
    }

    public static String getSharedValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("myPrefs",
                Context.MODE_PRIVATE);

        return prefs.getString(key, "");
    }

    public static void putSharedValues(Context context, String key, String value) {
        // commit writes synchronously, and its success result is ignored.
        context.getSharedPreferences("myPrefs",
                Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void clearSharedPref(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("myPrefs",
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }


    public static boolean checkDecimal(String val) {
        try {
            // Only whether parsing succeeds matters, so any form Double accepts, such as "1e3" or
            // "NaN", counts as valid.
            Double.parseDouble(val);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
