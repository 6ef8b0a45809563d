// Stand-in for the unserved Google Mobile Ads SDK 19.x (only the members the app calls; ads never load, nothing is shown).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, advertiserView, imageView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View v) { headlineView = v; }
    public void setBodyView(View v) { bodyView = v; }
    public void setCallToActionView(View v) { callToActionView = v; }
    public void setAdvertiserView(View v) { advertiserView = v; }
    public void setImageView(View v) { imageView = v; }
    /**
     * Both ignore their argument here, unlike the Mobile Ads SDK, which registers the media view
     * and native ad on this view.
     */
    public void setMediaView(MediaView v) {}
    public void setNativeAd(UnifiedNativeAd ad) {}

    public View getHeadlineView() { return headlineView; }
    public View getBodyView() { return bodyView; }
    public View getCallToActionView() { return callToActionView; }
    public View getAdvertiserView() { return advertiserView; }
    public View getImageView() { return imageView; }
}
