/*
 * Runs DownloadService under Robolectric against a local HTTP server that serves only the test
 * APK. The first test clicks two APK links, one of which gets a 404, and checks the notification,
 * the retry count and the stored package names. The second fakes an installed package and checks
 * the install notification. The third starts the service over stored items and files and checks
 * which ones are announced. Download results arrive from pool threads, so the waits poll with
 * short sleeps while idling the main looper.
 */
package com.altavel.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.altavel.adsdk.utils.PendingDownloadItem;
import com.altavel.adsdk.utils.PendingDownloadLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final String DOWNLOADED = "\u5df2\u4e0b\u8f7d\u5b8c\u6210,\u70b9\u51fb\u8bf7\u5b89\u88c5!";
    private static final String PACKAGE = "com.example.treasurehunt"; // src/test/apk, built by aapt
    private static final File APK = new File("target/test.apk");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(android.app.NotificationManager.class));
    private HttpServer server;

    @Before
    public void serveApk() throws Exception {
        DownloadService.downloadManager = null; // it holds an earlier test's application
        // Port 0 picks a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No other path has a context, so the server answers those with 404 and their downloads
        // fail.
        server.createContext("/Treasure.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length());
            Files.copy(APK.toPath(), exchange.getResponseBody());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".apk";
    }

    private void pending(String name, String packageName) {
        PendingDownloadItem item = new PendingDownloadItem();
        // Stored directly, bypassing startDownload, with an id derived from the name.
        item.id = name.hashCode();
        item.url = url(name);
        item.appName = item.title = name;
        item.packageName = packageName;
        PendingDownloadLoader.save(app, item);
    }

    private void clickAndStart(String name) {
        // Follows an ad click: startDownload stores the item, sendAction queues the start intent,
        // and that intent is replayed into a new service.
        DownloadService.sendAction(app, "b", AdActivity.startDownload(app, url(name)));
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private String tickersAfterWaitingFor(int count) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, ending once count notifications exist;
        // with count 0 the loop does not run at all.
        for (int i = 0; i < 500 && notifications.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Sorted, so the result does not depend on which download finishes first.
        return notifications.getAllNotifications().stream().map(n -> n.tickerText + "").sorted().collect(Collectors.joining(", "));
    }

    @Test
    public void clickedApkIsDownloadedAndAnnouncedAndAFailedOneStaysPending() throws Exception {
        // Started first, so its task gets id 1 in the freshly built manager.
        clickAndStart("Missing");
        clickAndStart("Treasure");
        assertEquals("Treasure" + DOWNLOADED, tickersAfterWaitingFor(1));
        Notification notification = notifications.getAllNotifications().get(0);
        assertNotNull("shown with the APK's icon", notification.contentView);
        Intent install = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + new File(app.getExternalFilesDir(null), "Treasure.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Waits for the retries of the missing file, about five seconds of pauses, to end in
        // onFailure.
        for (int i = 0; i < 500 && !DownloadService.downloadTasks.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The first try and five retries give six log lines.
        assertEquals("tried and tried again 5 times", 6, ShadowLog.getLogsForTag("DownloadManager 1").size());
        assertEquals("Treasure" + DOWNLOADED, tickersAfterWaitingFor(0));
        for (PendingDownloadItem item : PendingDownloadLoader.getPendingDownloads(app)) {
            // Only the downloaded archive yields a package name; the failed item stays stored
            // without one.
            assertEquals(item.appName.equals("Treasure") ? PACKAGE : null, item.packageName);
        }
    }

    @Test
    public void installedAppIsAnnouncedAndNoLongerPending() {
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity for the package gives the install notification an activity to open.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        pending("Treasure", PACKAGE);
        Robolectric.buildService(DownloadService.class).create();

        // A simulated install, caught by the receiver that onCreate registered.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(PACKAGE + "\u5df2\u5b89\u88c5\u6210\u529f,\u70b9\u51fb\u8fdb\u53bb\u63a2\u9669\u5427!", notification.tickerText);
        assertEquals(launcher, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        assertTrue(PendingDownloadLoader.getPendingDownloads(app).isEmpty());
    }

    @Test
    public void restartedServiceAnnouncesOrDownloadsAgainOnlyUnfinishedApps() throws Exception {
        // Treasure gets no file, so the service has to download it again.
        for (String name : new String[] {"Found", "Installed", "Unknown"}) {
            Files.copy(APK.toPath(), new File(app.getExternalFilesDir(null), name + ".apk").toPath());
        }
        pending("Found", PACKAGE);
        pending("Treasure", PACKAGE);
        // This package is the test app itself, so it counts as installed.
        pending("Installed", app.getPackageName());
        pending("Unknown", null);
        Robolectric.buildService(DownloadService.class).create();

        tickersAfterWaitingFor(2);
        Thread.sleep(200); // for a skipped one's notification, were it made
        // Found, whose file is on disk, and Treasure, downloaded again, are expected; Installed
        // and Unknown are skipped.
        assertEquals("Found" + DOWNLOADED + ", Treasure" + DOWNLOADED, tickersAfterWaitingFor(2));
    }
}
