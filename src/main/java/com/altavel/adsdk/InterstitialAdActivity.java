/*
 * An ad screen that loads the page URL from its launch intent and reports its closing through a
 * callback held in a static field.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class InterstitialAdActivity extends AdActivity {
    /**
     * Static because an intent cannot carry the object; a second launch before finish replaces the
     * first callback.
     */
    private static InterstitialCallback callback;

    static void launch(Context context, InterstitialCallback interstitialCallback, String pageUrl) {
        callback = interstitialCallback;
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pageUrl", pageUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageUrl = getIntent().getStringExtra("pageUrl");
        webView.loadUrl(pageUrl == null ? "about:blank" : pageUrl);
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the callback after use means onDismiss fires at most once per launch, even if
        // finish runs twice.
        if (callback != null) {
            callback.onDismiss();
            callback = null;
        }
    }
}
