/*
 * A RecyclerView that fades only at its bottom edge: reporting zero top strength stops the top
 * fade, while the bottom keeps the inherited strength. Fading shows only when vertical fading
 * edges are enabled on the view.
 */
package com.ralvoro.stickermaker.ui.full.pack;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class BottomFadingRecyclerView extends RecyclerView {

    public BottomFadingRecyclerView(Context context) {
        super(context);
    }

    public BottomFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFadingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0.0f;
    }


}
