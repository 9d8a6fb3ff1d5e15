/*
 * Supplies image loading for FishBun's picker, drawing both thumbnails and detail images from a
 * URI through the generated Glide API.
 */
package com.ralvoro.stickermaker;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.ralvoro.stickermaker.util.GlideApp;
import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class MyGlideAdapter implements ImageAdapter {

    @Override
    public void loadImage(ImageView imageView, Uri uri) {
        // Hardware bitmaps are disallowed so decoded images stay in a software bitmap config,
        // which can be read and drawn on software canvases.
        GlideApp.with(imageView.getContext())
                .applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig())
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadDetailImage(ImageView imageView, Uri uri) {
        GlideApp.with(imageView.getContext())
                .applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig())
                .load(uri)
                .into(imageView);
    }

}
