// Stand-in for the unserved Google Mobile Ads SDK 19.x (only the members the app calls; ads never load, nothing is shown).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLeftApplication() {}
    public void onAdClicked() {}
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
}
