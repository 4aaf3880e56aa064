/*
 * Posts the "install finished" notification for packageName; tapping it launches the installed
 * app. It builds the same custom RemoteViews layout as the download notice, and on any Throwable
 * falls back to the standard platform layout. It writes the system NotificationManager into the
 * shared service.notificationManager field. The notification id is packageName.hashCode(), so each
 * package keeps at most one such notice.
 */
package com.altavel.adsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.altavel.adsdk.utils.ResourceIdResolver;
import com.altavel.adsdk.utils.StringBytes;

final class InstallNotifyTask implements Runnable {
	private final Context context;
	private final String iconUrl;
	private final String packageName;
	private final String appName;
    private final String iconData;
    private DownloadService service;

    InstallNotifyTask(DownloadService downloadService, Context context, String packageName, String appName, String iconUrl, String iconData)
    {
    	service = downloadService;
        this.context = context;
        this.packageName = packageName;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.iconData = iconData;
    }

    public void run()
    {
      try
      {
        service.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

          // Unlike the download notice, the install notice always uses the default sound,
          // vibration and lights, but is not marked ongoing.
          notification.defaults = Notification.DEFAULT_ALL;
        
        // 設定狀態bar顯示的icon
        notification.icon = android.R.drawable.stat_sys_download_done;
        // 設定顯示時間
        notification.when = System.currentTimeMillis();
        
        Intent launchIntent = service.getPackageManager().getLaunchIntentForPackage(this.packageName);
        // A package without a launcher activity yields null, and an empty Intent is used in its
        // place.
        if (launchIntent == null) launchIntent = new Intent();
       
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
	        // When appName is empty or null, packageName is shown in both the ticker and the title
	        // view.
	        if (TextUtils.isEmpty(appName)) {
	        	notification.tickerText = this.packageName + "\u5df2\u5b89\u88c5\u6210\u529f,\u70b9\u51fb\u8fdb\u53bb\u63a2\u9669\u5427!";
	        } else {
		        notification.tickerText = this.appName + "\u5df2\u5b89\u88c5\u6210\u529f,\u70b9\u51fb\u8fdb\u53bb\u63a2\u9669\u5427!";
	        }
	
	        RemoteViews contentView =
	                new RemoteViews(context.getPackageName(),
	                		ResourceIdResolver.getInstance(context).getId("altavel_notify_text_layout", "layout"));
	        // The icon is loaded from iconUrl; if that yields null, the embedded iconData is
	        // decoded instead.
	        Bitmap largeIconBitmap = DownloadService.loadIconBitmap(service, iconUrl, context);

		      if (largeIconBitmap == null){
		    	  byte[] temp =  StringBytes.decode(this.iconData);
		    	  largeIconBitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
		      }
	        contentView.setImageViewBitmap(
	        		ResourceIdResolver.getInstance(context).getId("notify_image", "id"),
	                largeIconBitmap);

	        if (TextUtils.isEmpty(appName)) {
                contentView.setTextViewText(
                		ResourceIdResolver.getInstance(context).getId("altavel_notify_title", "id"),
                		packageName);
            } else {
                contentView.setTextViewText(
                		ResourceIdResolver.getInstance(context)
					.getId("altavel_notify_title", "id"),
					appName);
            }
	        contentView.setTextViewText(
	        		ResourceIdResolver.getInstance(context).getId("altavel_notify_text", "id"),
	        		notification.tickerText);
	        notification.contentView = contentView;
	
	        notification.contentIntent = PendingIntent.getActivity(this.context, 0, launchIntent, 0);
	 
	        // The notify call and the custom layout are inside the inner try, so a failure in
	        // either retries with setLatestEventInfo below.
	        service.notificationManager.notify(this.packageName.hashCode(), notification);
        } catch (Throwable e) {
	       // 設定通知
	        notification.tickerText = this.packageName + "\u5df2\u5b89\u88c5\u6210\u529f,\u70b9\u51fb\u8fdb\u53bb\u63a2\u9669\u5427!";
	        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, launchIntent, 0);
	        // The fallback uses packageName for both the title and the ticker, whatever appName
	        // holds.
	        notification.setLatestEventInfo( context, packageName, notification.tickerText, pendingIntent);
	
	        service.notificationManager.notify(this.packageName.hashCode(), notification);
        }
      }catch (Exception e)
      {
      }
    }
}
