/*
 * Binds a mixed list of packs and native ads, choosing the row type from each item's runtime
 * class. A pack row shows its title, publisher and whitelist state. It also shows up to
 * maxNumberOfStickersInARow sticker previews spaced by minMarginBetweenImages, and sends view and
 * edit taps to the listener with an action code. setImageRowSpec sets the preview spec and redraws
 * every row when the spec changes.
 */
package com.ralvoro.stickermaker.ui.home.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.ui.sticker.StickerPackLoader;
import com.ralvoro.stickermaker.ui.sticker.model.Sticker;
import com.ralvoro.stickermaker.ui.sticker.model.StickerPack;
import com.ralvoro.stickermaker.util.GlideApp;

import java.util.List;

/**
 * The home list: StickerPack rows and, between them, native ad rows.
 */
public class StickerPackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int PACK_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;
    // action codes handed to the listener
    private static final int ACTION_FULL_PACK = 4;
    private static final int ACTION_EDIT_PACK = 2;

    private final List<Object> items;
    private final OnAddButtonClickedListener onAddButtonClickedListener;
    /**
     * Starts at 0, so pack rows show no previews until setImageRowSpec is called with a positive
     * value.
     */
    private int maxNumberOfStickersInARow;
    private int minMarginBetweenImages;

    public StickerPackListAdapter(List<Object> items, OnAddButtonClickedListener onAddButtonClickedListener) {
        this.items = items;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a UnifiedNativeAd is treated as a pack, and onBindViewHolder then
        // casts it to StickerPack, which throws ClassCastException for any other type.
        return items.get(position) instanceof UnifiedNativeAd ? AD_VIEW_TYPE : PACK_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == AD_VIEW_TYPE) {
            return new UnifiedNativeAdViewHolder(inflater.inflate(R.layout.ad_unified, parent, false));
        }
        return new StickerPackListItemViewHolder(inflater.inflate(R.layout.sticker_pack_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UnifiedNativeAdViewHolder) {
            UnifiedNativeAd ad = (UnifiedNativeAd) items.get(position);
            UnifiedNativeAdView adView = ((UnifiedNativeAdViewHolder) holder).getAdView();
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            ((TextView) adView.getBodyView()).setText(ad.getBody());
            ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
            // The headline, body and call-to-action text are filled before setNativeAd, which
            // registers the ad with the view.
            adView.setNativeAd(ad);
            return;
        }
        StickerPackListItemViewHolder packHolder = (StickerPackListItemViewHolder) holder;
        final StickerPack pack = (StickerPack) items.get(position);
        packHolder.titleView.setText(pack.getName());
        packHolder.publisherView.setText(pack.getPublisher());
        packHolder.whitelistStateView.setText(pack.getIsWhitelisted() ? R.string.added : R.string.notadded);

        // Holders are recycled, so previews left from the previously bound pack are removed before
        // new ones are added.
        packHolder.imageRowView.removeAllViews();
        List<Sticker> stickers = pack.getStickers();
        // The preview count is the smaller of the row limit and the sticker count. For example, a
        // limit of 4 with 30 stickers gives 4 previews, 2 stickers give 2, and a null list gives
        // 0.
        int previews = stickers == null ? 0 : Math.min(maxNumberOfStickersInARow, stickers.size());
        for (int i = 0; i < previews; i++) {
            ImageView preview = (ImageView) LayoutInflater.from(holder.itemView.getContext())
                    .inflate(R.layout.sticker_preview_item, packHolder.imageRowView, false);
            GlideApp.with(preview.getContext())
                    .load(StickerPackLoader.getStickerAssetUri(pack.getIdentifier(), stickers.get(i).getImageFileName()))
                    .into(preview);
            // Only previews after the first get a left margin, so the margin falls between images
            // and not before the first one.
            if (i > 0) {
                ((LinearLayout.LayoutParams) preview.getLayoutParams()).leftMargin = minMarginBetweenImages;
            }
            packHolder.imageRowView.addView(preview);
        }

        packHolder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view button hands the pack to the same listener callback as the edit button;
                // only the action code tells them apart.
                onAddButtonClickedListener.onAddButtonClicked(pack, ACTION_FULL_PACK);
            }
        });
        packHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddButtonClickedListener.onAddButtonClicked(pack, ACTION_EDIT_PACK);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebinds only when the spec changes, since it is called on every layout pass.
     */
    public void setImageRowSpec(int maxNumberOfStickersInARow, int minMarginBetweenImages) {
        // Rows are rebound only when either value differs from the stored spec, so repeated calls
        // with the same numbers cost nothing.
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow
                || this.minMarginBetweenImages != minMarginBetweenImages) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            this.minMarginBetweenImages = minMarginBetweenImages;
            notifyDataSetChanged();
        }
    }

    /**
     * The action code is ACTION_FULL_PACK (4) for the view button or ACTION_EDIT_PACK (2) for the
     * edit button.
     */
    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack stickerPack, int actionCode);
    }
}
