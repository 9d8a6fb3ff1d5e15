/*
 * Holds one RecyclerView row that shows a native ad. The constructor finds the UnifiedNativeAdView
 * inside the inflated row and registers each asset view on it once. Binding code can then get the
 * ad view through getAdView and fill it.
 */
package com.ralvoro.stickermaker.ui.home.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvoro.stickermaker.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

  private final UnifiedNativeAdView adView;

  /**
   * Creates a {@link UnifiedNativeAdViewHolder}.
   *
   * @param view The view to be displayed in the {@link RecyclerView}.
   */
  UnifiedNativeAdViewHolder(View view) {
    super(view);
    adView = view.findViewById(R.id.ad_view);

    // Register the view used for each individual asset.
    MediaView mediaView = adView.findViewById(R.id.ad_media);
    // The asset views are looked up inside adView rather than in the whole row, so the layout must
    // place each of them under the ad_view element.
    adView.setMediaView(mediaView);
    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
    adView.setBodyView(adView.findViewById(R.id.ad_body));
    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
    adView.setIconView(adView.findViewById(R.id.ad_icon));
    adView.setPriceView(adView.findViewById(R.id.ad_price));
    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
    adView.setStoreView(adView.findViewById(R.id.ad_store));
    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

  }

  public UnifiedNativeAdView getAdView() {
    return adView;
  }
}
