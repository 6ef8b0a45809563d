// Stand-in for the unserved Google Mobile Ads SDK 19.x (only the members the app calls; ads never load, nothing is shown).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
