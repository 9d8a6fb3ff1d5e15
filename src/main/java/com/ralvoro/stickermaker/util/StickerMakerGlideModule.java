package com.ralvoro.stickermaker.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * Generates GlideApp. Hardware bitmaps are turned off for every load, because the editor reads
 * and draws the loaded pixels on software canvases.
 */
@GlideModule
public final class StickerMakerGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // These options become the default for every GlideApp request, unless a request overrides
        // them.
        builder.setDefaultRequestOptions(new RequestOptions().disallowHardwareConfig());
    }
}
