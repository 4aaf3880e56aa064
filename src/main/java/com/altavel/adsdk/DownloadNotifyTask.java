/*
 * Posts the "download finished" notification for an APK at filePath; tapping it opens the file
 * with the package-archive MIME type. It fills a custom RemoteViews layout whose resource ids are
 * looked up by name. The layout gets an icon, the app name or else the title, and the ticker text.
 * If anything in that build throws, it falls back to the platform's standard notification layout.
 * It stores the system NotificationManager in the shared service.notificationManager field before
 * use. The notification id is title.hashCode(), so a later notice for the same title replaces this
 * one.
 */
package com.altavel.adsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.altavel.adsdk.utils.Logger;
import com.altavel.adsdk.utils.ResourceIdResolver;
import com.altavel.adsdk.utils.StringBytes;

final class DownloadNotifyTask implements Runnable {
	private final int notifyType;
    private final String filePath;
    private final Context context;
    private final String appName;
    private final String title;
    private final String iconData;
    private DownloadService service;

    DownloadNotifyTask(DownloadService downloadService, Context context, int notifyType, String filePath, String appName, String title, String iconData)
    {
        this.service = downloadService;
    	this.context = context;
        this.notifyType = notifyType;
        this.filePath = filePath;
        this.appName = appName;
        this.title = title;
        this.iconData = iconData;
    }

    public void run()
    {
      try
      {
    	  service.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // notifyType 1 makes the notice ongoing and uses the default sound, vibration and lights;
        // any other value alerts only once.
        if (this.notifyType == 1) {
        	notification.flags |= Notification.FLAG_ONGOING_EVENT;
        	notification.defaults = Notification.DEFAULT_ALL;
        }
        else
        {
        	notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }

        // 設定狀態bar顯示的icon
        notification.icon = android.R.drawable.stat_sys_download_done;
        // 設定顯示時間
        notification.when = System.currentTimeMillis();
        
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(Uri.parse("file://" + this.filePath), "application/vnd.android.package-archive");
        try {
	        // An empty or null appName falls back to the title for both the ticker and the title
	        // view.
	        if (TextUtils.isEmpty(this.appName)) {
	        	notification.tickerText = this.title + "\u5df2\u4e0b\u8f7d\u5b8c\u6210,\u70b9\u51fb\u8bf7\u5b89\u88c5!";
	        } else {
		        notification.tickerText = this.appName + "\u5df2\u4e0b\u8f7d\u5b8c\u6210,\u70b9\u51fb\u8bf7\u5b89\u88c5!";
	        }
	
	        RemoteViews contentView = new RemoteViews(context.getPackageName(), ResourceIdResolver.getInstance(context).getId("altavel_notify_text_layout", "layout"));
	        
	        // The icon is first read from the downloaded file; only if that yields null is the
	        // embedded iconData decoded instead.
	        Bitmap largeIconBitmap = DownloadService.loadIconBitmap(service, filePath, context);

		      if (largeIconBitmap == null){
		    	  Logger.log("showDownloadedNotification bitmap == null ",this.filePath);
		    	  byte[] temp =  StringBytes.decode(this.iconData);
		    	  largeIconBitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
		      }
	        // A null bitmap here throws, which sends control to the Throwable handler and its
	        // simpler notification.
	        Logger.log("showDownloadedNotification ",largeIconBitmap.getHeight()+" "+largeIconBitmap.getWidth());
	        contentView.setImageViewBitmap(ResourceIdResolver.getInstance(context).getId("notify_image", "id"), largeIconBitmap);
	        if (TextUtils.isEmpty(this.appName)) {
                contentView.setTextViewText(
                		ResourceIdResolver.getInstance(context).getId("altavel_notify_title", "id"),
                		this.title);
            } else {
                contentView.setTextViewText(
                		ResourceIdResolver.getInstance(context).getId("altavel_notify_title", "id"),
                		this.appName);
            }
	        contentView.setTextViewText(
	        		ResourceIdResolver.getInstance(context).getId("altavel_notify_text", "id"),
	        		notification.tickerText);
	        notification.contentView = contentView;
	        
	        // Request code 0 and flags 0 are passed to PendingIntent.getActivity.
	        notification.contentIntent = PendingIntent.getActivity(this.context, 0, installIntent, 0);
	 
	        service.notificationManager.notify(this.title.hashCode(), notification);
        } catch (Throwable e) {
        	// The fallback always puts appName in the ticker, without the title substitution used
        	// above.
        	notification.tickerText = this.appName + "\u5df2\u4e0b\u8f7d\u5b8c\u6210,\u70b9\u51fb\u8bf7\u5b89\u88c5!";
	       // 設定通知
	       PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, installIntent, 0);
	       notification.setLatestEventInfo( context, title, notification.tickerText, pendingIntent);
	
	       service.notificationManager.notify(this.title.hashCode(), notification);
        }
      }catch (Exception e)
      {
      }
    }
}
