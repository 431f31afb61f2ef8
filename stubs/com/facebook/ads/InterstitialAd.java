// Stand-in for the ad service's full-screen ad: it never loads, so isAdLoaded() stays false and
// show() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    /**
     * The placement id is ignored here; the ad service uses it to choose the ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
