/*
 * The public entry point: it owns an InterstitialAdImpl and forwards show() to it, and showTrack
 * logs the shown event.
 */
package com.altavel.adsdk;

import android.content.Context;

import com.altavel.adsdk.utils.Logger;

// what an app uses: new InterstitialAd(activity).show()
public class InterstitialAd {
    private final InterstitialAdImpl impl;

    public InterstitialAd(Context context) {
        impl = new InterstitialAdImpl(this, context);
    }

    public void show() {
        impl.show();
    }

    void showTrack() {
        Logger.log("InterstitialAd", "shown");
    }
}
