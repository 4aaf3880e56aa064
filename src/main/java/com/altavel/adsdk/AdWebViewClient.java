/*
 * Decides what happens when a link is tapped inside the ad WebView. HTTP and HTTPS links to paths
 * ending in .apk start a download through AdActivity and DownloadService. Other HTTP and HTTPS
 * links load in the same WebView. Links with any other scheme are handed to the system as a VIEW
 * intent. The return value stays true, so the WebView skips the load, only on that last path.
 */
package com.altavel.adsdk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavel.adsdk.utils.Logger;
import com.altavel.adsdk.utils.StringBytes;

final class AdWebViewClient extends WebViewClient
{
    private AdActivity activity;
    AdWebViewClient(AdActivity activity)
    {
    	this.activity = activity;
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        boolean override = true;

        try
        {
            // 当点击安卓广告主页的html的中的超链接会调用这里
            Logger.log("AdActivity shouldOverrideUrlLoading", url + " ");
            Uri uri = Uri.parse(url);
            // getScheme returns null for a URL with no scheme; the resulting NullPointerException
            // lands in the catch below.
            String scheme = uri.getScheme().toLowerCase();
            // 检测url开头的地址
            if ((scheme.equals("http")) || (scheme.equals("https")))
            {
                // 获取URI路径
                String path = uri.getPath().toLowerCase();
                Logger.log("AdActivity shouldOverrideUrlLoading", uri.getScheme() + " " + path.endsWith(".apk"));
                // 如果地址是以.apk结尾
                if (path.endsWith(".apk"))
                {
                    long id = AdActivity.startDownload(this.activity.context, url);
                    // The id from startDownload is passed to the service so it can track this
                    // download.
                    DownloadService.sendAction(activity.context, "b", id);
                    
                    StringBytes.showToast(activity.context, "\u6b63\u5728\u4e0b\u8f7d\u4e2d...\u8bf7\u7a0d\u5019!");
                    // Closing is enabled once a download starts, so the user can leave while the
                    // file downloads.
                    AdActivity.setCloseEnabled(true);
                    override = false;
                } else {
                	webview.loadUrl(url);
                	override = false;
                }
            } else {
                /**
            	 * 处理广告中的电话、短信、跳转到市场
                 */
                if (scheme.equals("tel")) {
                    // tel, sms and every other scheme build the same intent; NEW_TASK is set
                    // because the intent is started from activity.context.
                    Intent action = new Intent();
                    action.setAction(Intent.ACTION_VIEW);
                    action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    action.setData(Uri.parse(url));
                    activity.context.startActivity(action);
                } else if (scheme.equals("sms")) {
                	Intent action = new Intent();
                    action.setAction(Intent.ACTION_VIEW);
                    action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    action.setData(Uri.parse(url));
                    activity.context.startActivity(action);
                } else {
                	Intent action = new Intent();
                    action.setAction(Intent.ACTION_VIEW);
                    action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    action.setData(Uri.parse(url));
                    activity.context.startActivity(action);
                    
                    // Only the fallback branch finishes the ad activity; tel and sms links leave
                    // it open.
                    activity.finish(); 
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // On any failure the decision is left to the default WebViewClient behaviour.
            override = super.shouldOverrideUrlLoading(webview, url);
        }

        return override;
    }
}
