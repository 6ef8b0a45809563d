// Stand-in for the unserved Google Mobile Ads SDK 19.x (only the members the app calls; ads never load, nothing is shown).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {}

    public static void setRequestConfiguration(RequestConfiguration configuration) {}
}
