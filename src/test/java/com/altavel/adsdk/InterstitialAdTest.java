/*
 * Drives the interstitial under Robolectric: the launch intent and dismiss callback, the delayed
 * close button and back key, and how the ad's WebViewClient handles APK links, web pages, other
 * schemes and market links.
 */
package com.altavel.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.altavel.adsdk.utils.PendingDownloadItem;
import com.altavel.adsdk.utils.PendingDownloadLoader;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    private static InterstitialAdActivity startAd() {
        // setup() runs create, start and resume, so the delayed close message is queued but has
        // not run yet.
        return Robolectric.buildActivity(InterstitialAdActivity.class).setup().get();
    }

    @Test
    public void showStartsTheAdAndItsClosingReachesTheImpl() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        new InterstitialAd(app).show();
        Intent started = application.getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        // The new-task flag is needed to start an activity from a context that may not be an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("shown", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);

        final boolean[] dismissed = {false};
        // The anonymous subclass records onDismiss, so the test can see that finishing the ad
        // reaches the impl.
        new InterstitialAdImpl(new InterstitialAd(app), app) {
            @Override
            public void onDismiss() {
                dismissed[0] = true;
            }
        }.show();
        // Replays the started intent, so this screen uses the static callback that show() just
        // set.
        InterstitialAdActivity ad = Robolectric.buildActivity(InterstitialAdActivity.class, application.getNextStartedActivity()).setup().get();
        ad.finish();
        assertTrue(dismissed[0]);
    }

    @Test
    public void closeButtonAndBackKeyCloseOnlyAfterTheDelay() {
        InterstitialAdActivity ad = startAd();
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        assertNull(ad.closeView.getParent());

        // Advancing the main looper by three seconds handles the delayed message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(ad.rootLayout, ad.closeView.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.closeView.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        // 50 density-independent pixels square: at density 1.5 that is 75 by 75 pixels.
        int size = (int) (50 * ad.getResources().getDisplayMetrics().density);
        assertEquals(size + "x" + size, params.width + "x" + params.height);
        ad.onBackPressed();
        assertTrue(ad.isFinishing());

        ad = startAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ad.closeView.performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void linksDownloadApksLoadPagesAndOpenOtherSchemes() {
        InterstitialAdActivity ad = startAd();
        WebViewClient client = shadowOf(ad.webView).getWebViewClient();
        // Returns false, yet stores a pending item named after the file, starts the service with
        // action "b" and that item's id, and shows a toast.
        assertFalse(client.shouldOverrideUrlLoading(ad.webView, "http://127.0.0.1/apps/Treasure.apk"));
        PendingDownloadItem item = PendingDownloadLoader.getPendingDownloads(ad).get(0);
        assertEquals("Treasure", item.appName);
        Intent service = application.getNextStartedService();
        assertEquals("b", service.getAction());
        assertEquals(item.id, service.getLongExtra("id", -1));
        assertEquals("\u6b63\u5728\u4e0b\u8f7d\u4e2d...\u8bf7\u7a0d\u5019!", ShadowToast.getTextOfLatestToast());

        // Web pages load in the same WebView, while tel and sms links leave as ACTION_VIEW
        // intents.
        client.shouldOverrideUrlLoading(ad.webView, "https://127.0.0.1/more.html");
        assertEquals("https://127.0.0.1/more.html", shadowOf(ad.webView).getLastLoadedUrl());
        for (String url : new String[] {"tel:10086", "sms:10086"}) {
            client.shouldOverrideUrlLoading(ad.webView, url);
            Intent view = application.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        assertFalse(ad.isFinishing());
        // Right after the APK link, back closes without waiting for the delay.
        ad.onBackPressed();
        assertTrue("the download enabled close", ad.isFinishing());

        ad = startAd();
        // A market link opens outside the app and also finishes the ad.
        shadowOf(ad.webView).getWebViewClient().shouldOverrideUrlLoading(ad.webView, "market://details?id=x");
        assertEquals("market://details?id=x", application.getNextStartedActivity().getDataString());
        assertTrue(ad.isFinishing());
    }
}
