package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

/** Stand-in for FishBun's image loader interface. */
public interface ImageAdapter {
    void loadImage(ImageView target, Uri loadUrl);

    void loadDetailImage(ImageView target, Uri loadUrl);
}
