package com.ralvoro.stickermaker.ui.home.recycler;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvoro.stickermaker.R;

/**
 * One pack row of the home list: title, publisher, a row of sticker previews, whether the pack
 * was added to the sticker host app, and the view and edit buttons.
 */
public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView publisherView;
    public final LinearLayout imageRowView;
    public final TextView whitelistStateView;
    public final Button viewButton;
    public final Button editButton;

    /**
     * Package-private, so only the adapter in this package makes these rows; views are looked up
     * once here so binding does no lookups.
     */
    StickerPackListItemViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.pack_title_txt);
        publisherView = itemView.findViewById(R.id.pack_publisher_txt);
        imageRowView = itemView.findViewById(R.id.sticker_preview_row);
        whitelistStateView = itemView.findViewById(R.id.whitelist_state_txt);
        viewButton = itemView.findViewById(R.id.view_pack_btn);
        editButton = itemView.findViewById(R.id.edit_pack_btn);
    }
}
