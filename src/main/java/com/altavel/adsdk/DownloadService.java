/*
 * A stored download starts when an intent with action "b" carries its id. onStartCommand finds the
 * item, download queues its URL on a shared DownloadManager, and the task id is mapped to the item
 * id. onSuccess moves to the main thread, records the package name read from the archive and posts
 * a download notification, while onFailure only forgets the task. A package-added receiver matches
 * new packages against stored items, posts an install notification and deletes each match.
 */
package com.altavel.adsdk;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.altavel.adsdk.download.DownloadListener;
import com.altavel.adsdk.download.DownloadManager;
import com.altavel.adsdk.download.DownloadManagerBuilder;
import com.altavel.adsdk.download.DownloadPriority;
import com.altavel.adsdk.download.DownloadRequestBuilder;
import com.altavel.adsdk.utils.PendingDownloadItem;
import com.altavel.adsdk.utils.PendingDownloadLoader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

// downloads the APKs that ads offer, and announces them once downloaded and once installed
public class DownloadService extends Service implements DownloadListener {
    /**
     * Built lazily by download() and shared by every service instance in the process; tests null
     * it so that a fresh one is made.
     */
    static DownloadManager downloadManager;
    // download task id -> pending item id
    static final Map<Integer, Long> downloadTasks = new ConcurrentHashMap<Integer, Long>();

    NotificationManager notificationManager;
    /**
     * Posting to the main looper serializes download results with onStartCommand, which runs there
     * too.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPackageAdded(intent.getData().getSchemeSpecificPart());
        }
    };

    static void sendAction(Context context, String action, long id) {
        context.startService(new Intent(context, DownloadService.class).setAction(action).putExtra("id", id));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a "package:" URI, so the filter matches them only once
        // this scheme is added.
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
        new Thread(new UnfinishedDownloadChecker(this)).start();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarts under START_STICKY deliver a null intent; an intent without an id reads as -1.
        PendingDownloadItem item = intent == null ? null : findItem(intent.getLongExtra("id", -1));
        if (item != null && "b".equals(intent.getAction())) {
            download(item);
        }
        return START_STICKY;
    }

    private PendingDownloadItem findItem(long id) {
        // Reads the whole store on every call and returns the first item with that id, or null.
        for (PendingDownloadItem item : PendingDownloadLoader.getPendingDownloads(this)) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private void download(PendingDownloadItem item) {
        if (downloadManager == null) {
            DownloadManagerBuilder managerBuilder = new DownloadManagerBuilder();
            managerBuilder.context = this;
            // At most three downloads run at once.
            managerBuilder.poolSize = 3;
            downloadManager = managerBuilder.build();
        }
        // Five-second connect and read timeouts and one second between tries; with retryCount 5,
        // that allows up to six tries.
        DownloadRequestBuilder requestBuilder = new DownloadRequestBuilder().setUrl(item.url)
                .setTimeout(5L, TimeUnit.SECONDS).setRetryInterval(1L, TimeUnit.SECONDS);
        requestBuilder.listener = this;
        requestBuilder.retryCount = 5;
        requestBuilder.priority = DownloadPriority.HIGH;
        downloadTasks.put(downloadManager.add(requestBuilder.build()), item.id);
    }

    // handled on the main thread, after the caller has put the task
    @Override
    public void onSuccess(final int taskId, final String filePath) {
        mainHandler.post(new Runnable() {
            public void run() {
                // Removing first means each task is handled once; an unknown task, or an item
                // deleted meanwhile, ends here.
                Long id = downloadTasks.remove(taskId);
                PendingDownloadItem item = id == null ? null : findItem(id);
                if (item == null) {
                    return;
                }
                // If the archive cannot be parsed, the item keeps a null package name and
                // onPackageAdded never matches it.
                PackageInfo info = getPackageManager().getPackageArchiveInfo(filePath, 0);
                if (info != null) {
                    item.packageName = info.packageName;
                    PendingDownloadLoader.save(DownloadService.this, item);
                }
                handleDownloadedFile(DownloadService.this, filePath, item.appName, item.title, item.iconUrl, item.iconData);
            }
        });
    }

    // the item stays pending
    @Override
    public void onFailure(int taskId) {
        // Runs on a download thread, which is why the map is concurrent.
        downloadTasks.remove(taskId);
    }

    void handleDownloadedFile(DownloadService service, String filePath, String appName, String title, String iconUrl, String iconData) {
        mainHandler.post(new DownloadNotifyTask(service, service, 0, filePath, appName, title, iconData));
    }

    private void onPackageAdded(String packageName) {
        // The list is a fresh copy, so deleting from storage inside the loop does not disturb the
        // iteration.
        for (PendingDownloadItem item : PendingDownloadLoader.getPendingDownloads(this)) {
            if (packageName.equals(item.packageName)) {
                mainHandler.post(new InstallNotifyTask(this, this, packageName, item.appName, item.iconUrl, item.iconData));
                PendingDownloadLoader.remove(this, item.id);
            }
        }
    }

    static String findDownloadedFile(DownloadService service, String appName, Context context) {
        // Uses the name DownloadManager gives a URL ending in that file: "Treasure" finds
        // "Treasure.apk".
        File file = new File(context.getExternalFilesDir(null), appName + ".apk");
        return file.exists() ? file.getPath() : null;
    }

    // the icon of the APK at path, or null
    static Bitmap loadIconBitmap(DownloadService service, String path, Context context) {
        PackageInfo info = path == null ? null : context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo.icon == 0) {
            return null;
        }
        // loadIcon reads resources through these paths, so pointing both at the archive lets it
        // load the icon from a file that is not installed.
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return ((BitmapDrawable) info.applicationInfo.loadIcon(context.getPackageManager())).getBitmap();
    }
}
