/*
 * Binds the stickers of the pack being created to grid cells and reports edit and delete taps to
 * one listener. The listener gets the sticker, its current adapter position and an action code.
 * The list belongs to the caller and is swapped in by setStickers.
 */
package com.ralvoro.stickermaker.ui.custom.pack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.ui.sticker.model.Sticker;
import com.ralvoro.stickermaker.util.AppConst;
import com.ralvoro.stickermaker.util.GlideApp;

import java.util.ArrayList;

/**
 * The sticker grid of the create screen: each cell shows the saved file, else the picked picture,
 * with edit and delete buttons.
 */
public class CreateCustomPackFragRecyclerAdapter extends RecyclerView.Adapter<CreateCustomPackFragRecyclerAdapter.ViewHolder> {
    private final Context context;
    private final CreateCustomPackFragRecyclerAdapterListener listener;
    /**
     * Starts as an empty list, so getItemCount returns 0 before setStickers is first called.
     */
    private ArrayList<Sticker> stickers = new ArrayList<>();

    public CreateCustomPackFragRecyclerAdapter(Context context, CreateCustomPackFragRecyclerAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, not a copy, and calls no notify method, so the caller must
     * refresh the grid after swapping the list.
     */
    public void setStickers(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.create_pack_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Sticker sticker = stickers.get(position);
        // Once the sticker is converted, the cell loads the saved file path; before that, it loads
        // the URI of the picture that was picked.
        GlideApp.with(context)
                .load(sticker.isImgConverted() ? sticker.getSavedFileUrl() : sticker.getActualFileUri())
                .into(holder.stickerImg);
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from the bound position, so
                // it stays correct after items are inserted or removed; it is
                // RecyclerView.NO_POSITION (-1) if the item has already left the adapter.
                listener.onCreateCustomPackFragRecyclerAdapterInteraction(sticker, holder.getAdapterPosition(), AppConst.BTN_ACTION_EDIT);
            }
        });
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCreateCustomPackFragRecyclerAdapterInteraction(sticker, holder.getAdapterPosition(), AppConst.BTN_ACTION_DELETE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView stickerImg;
        final ImageView editBtn;
        final ImageView deleteBtn;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            stickerImg = itemView.findViewById(R.id.sticker_img_view);
            editBtn = itemView.findViewById(R.id.edit_sticker_btn);
            deleteBtn = itemView.findViewById(R.id.delete_sticker_btn);
        }
    }

    /**
     * The action is AppConst.BTN_ACTION_EDIT or AppConst.BTN_ACTION_DELETE, and pos is the adapter
     * position at the moment of the tap.
     */
    public interface CreateCustomPackFragRecyclerAdapterListener {
        void onCreateCustomPackFragRecyclerAdapterInteraction(Sticker sticker, int pos, int action);
    }
}
