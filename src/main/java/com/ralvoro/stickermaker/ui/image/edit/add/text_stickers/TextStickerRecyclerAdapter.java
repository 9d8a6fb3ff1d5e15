/*
 * Shows a grid or list of sticker images stored in the app assets, each inside a card. Each
 * relative path is turned into an asset URL, loaded with Glide, and that same URL is passed to the
 * listener when its card is tapped. getItemCount reads stickerList directly, so a list has to be
 * set before the adapter is queried.
 */
package com.ralvoro.stickermaker.ui.image.edit.add.text_stickers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.util.GlideApp;

import java.util.ArrayList;

public class TextStickerRecyclerAdapter extends RecyclerView.Adapter<TextStickerRecyclerAdapter.ViewHolder> {
    Context context;
    private static final String ASSETS_BASE_PATH = "file:///android_asset";
    TextStickerRecyclerAdapterListener listener;
    ArrayList<String> stickerList;


    public TextStickerRecyclerAdapter(Context context, TextStickerRecyclerAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Swaps the list reference and redraws every row, since no finer change is reported.
     */
    public void setStickerList(ArrayList<String> stickerList) {
        this.stickerList = stickerList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_sticker_recycler_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String sticker = stickerList.get(position);
        System.out.println("textSticker uri.........." + sticker);
        // The same string is both the Glide source and the value reported to the listener.
        String glideLoadUrl = ASSETS_BASE_PATH + "/" + sticker;
        GlideApp.with(context).load(glideLoadUrl).into(holder.stickerImg);
        // The listener is rebound on every bind, so a recycled holder reports the URL for its
        // current position.
        holder.holderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.TextStickerRecyclerAdapterListenerInteraction(glideLoadUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImg;
        CardView holderCard;

        /**
         * Looks up the child views once per holder, so binds do not repeat findViewById.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            stickerImg = itemView.findViewById(R.id.img_view);
            holderCard = itemView.findViewById(R.id.holder);
        }
    }

    public interface TextStickerRecyclerAdapterListener {
        void TextStickerRecyclerAdapterListenerInteraction(String textStickerUri);
    }
}
