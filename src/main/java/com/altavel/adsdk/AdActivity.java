/*
 * Shows a full-screen web ad whose close is held back: onCreate fills a frame with a WebView,
 * builds a close button without attaching it, and posts a message to AdActivityHandler for
 * CLOSE_DELAY_MS later. The back key is ignored until closeEnabled is set, and onCreate clears it
 * for every new screen. startDownload stores a pending download record that DownloadService later
 * finds by the returned id.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.altavel.adsdk.utils.PendingDownloadItem;
import com.altavel.adsdk.utils.PendingDownloadLoader;

public class AdActivity extends Activity {
    private static final long CLOSE_DELAY_MS = 3000;
    /**
     * Static, so one flag covers every ad screen in the process.
     */
    private static boolean closeEnabled;
    private static long lastDownloadId;

    Context context;
    FrameLayout rootLayout;
    View closeView;
    WebView webView;

    static void setCloseEnabled(boolean enabled) {
        closeEnabled = enabled;
    }

    // records a pending download of url, named after its file, and returns its id
    static long startDownload(Context context, String url) {
        // Drops a trailing ".apk" in any letter case, so a path ending in "Treasure.apk" gives the
        // name "Treasure".
        String name = Uri.parse(url).getLastPathSegment().replaceAll("(?i)\\.apk$", "");
        PendingDownloadItem item = new PendingDownloadItem();
        // Time-based but strictly increasing: two calls in the same millisecond t get t and t+1,
        // so each id stays a distinct storage key.
        item.id = lastDownloadId = Math.max(System.currentTimeMillis(), lastDownloadId + 1);
        item.url = url;
        item.appName = name;
        item.title = name;
        PendingDownloadLoader.save(context, item);
        return item.id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCloseEnabled(false);
        context = getApplicationContext();
        rootLayout = new FrameLayout(this);
        webView = new WebView(this);
        webView.setWebViewClient(new AdWebViewClient(this));
        rootLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Left off rootLayout here, so it has no parent until the delayed message is handled.
        closeView = new Button(this);
        ((Button) closeView).setText("\u5173\u95ed");
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        setContentView(rootLayout);
        new AdActivityHandler(this).sendEmptyMessageDelayed(0, CLOSE_DELAY_MS);
    }

    @Override
    public void onBackPressed() {
        if (closeEnabled) {
            super.onBackPressed();
        }
    }
}
