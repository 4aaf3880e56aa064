/*
 * Forwards an ad screen's dismissal to the InterstitialAdImpl that launched it.
 */
package com.altavel.adsdk;

final class InterstitialCallback {
    private final InterstitialAdImpl impl;

    InterstitialCallback(InterstitialAdImpl impl) {
        this.impl = impl;
    }

    void onDismiss() {
        impl.onDismiss();
    }
}
