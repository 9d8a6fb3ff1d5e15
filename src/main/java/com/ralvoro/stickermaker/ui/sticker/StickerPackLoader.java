package com.ralvoro.stickermaker.ui.sticker;

import android.content.ContentResolver;
import android.net.Uri;

import com.ralvoro.stickermaker.BuildConfig;

/**
 * Builds content URIs for the app's sticker content provider.
 */
public class StickerPackLoader {

    /**
     * Gets a list of stickers identifiers in the specified pack.
     * @param identifier the pack identifier
     */
    public static Uri getStickerListUri(String identifier) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendPath("stickers_asset")
                .appendPath(identifier).build();
    }

    /**
     * Gets the URI of the specific sticker asset in the specified sticker pack.
     * @param identifier the pack identifier
     * @return URI of the specific sticker asset in the specified sticker pack
     */
    public static Uri getStickerAssetUri(String identifier, String stickerName) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendPath("stickers_asset")
                .appendPath(identifier).appendPath(stickerName).build();
    }
}
