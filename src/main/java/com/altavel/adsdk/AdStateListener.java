/*
 * Callbacks for an ad being shown, failing or being dismissed.
 */
package com.altavel.adsdk;

public interface AdStateListener {
    void show();

    void onFailed();

    void onDismiss();
}
