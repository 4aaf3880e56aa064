/*
 * Tests the treasure activity under Robolectric only through what it logs and shows: the calls
 * handed to the engine on start, resume, pause and stop, engine commands that toggle the banner
 * and open dialogs, analytics forwarding, and downloads unzipped into external storage with their
 * outcomes reported. Log messages are read back as one newline-joined text, so checks use contains
 * or matches on exact sequences.
 */
package com.bratedex.animegirlsjigsaw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TreasureTest {
    private static String log() {
        // Joins every captured log message, across all tags, each followed by a newline.
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    private static treasure start() {
        return Robolectric.buildActivity(treasure.class).setup().get();
    }

    @Test
    public void startHandsTheEngineItsEnvironmentAndViews() {
        // Mounted storage is expected to be reported to the engine as its path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a device answers Settings.System.ANDROID_ID from Settings.Secure; Robolectric keeps the two apart
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, "a1b2");
        ActivityController<treasure> controller = Robolectric.buildActivity(treasure.class).setup();

        // Expects the storage path, the package name and the id set above in one call right after
        // setPackageName.
        assertTrue(log().contains("setPackageName com.bratedex.animegirlsjigsaw\nsetEnviroment "
                + Environment.getExternalStorageDirectory() + " com.bratedex.animegirlsjigsaw a1b2\n"));
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Tearing down drives pause, stop and destroy, so the session log lines appear.
        controller.pause().stop().destroy();
        assertTrue(log().contains("setTextField " + R.id.textField + "\nloadAd\nstartNewSession UA-XXXXXXXX-X 30\n"));
        // (?s) lets the dot cross newlines, so this checks onResume, onPause and stopSession in
        // that order.
        assertTrue(log().matches("(?s).*onResume\n.*onPause\n.*stopSession\n.*"));
    }

    @Test
    public void engineCommandsDriveTheBannerAndTheDialogs() {
        treasure activity = start();
        View adView = activity.findViewById(R.id.adView);
        // hide_ad makes the banner invisible rather than gone.
        activity.OnUserCmd("hide_ad");
        assertEquals(View.INVISIBLE, adView.getVisibility());
        activity.OnUserCmd("show_ad");
        assertEquals(View.VISIBLE, adView.getVisibility());
        activity.OnUserCmd("fullversion");
        assertEquals("Full Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        activity.OnUserCmd("exit");
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage());
        // checkPermission allows everything, including removing this manager afterwards; checkExit
        // turns System.exit into an exception carrying the status, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The negative button is the one expected to exit, with status 0.
            exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsTracksPagesAndThreePartEvents() {
        treasure activity = start();
        activity.OnAnalyticsPage("menu");
        // A two-part event is expected to send nothing; only the three-part one appears in the
        // log.
        activity.OnAnalyticsEvent("level,won");
        activity.OnAnalyticsEvent("level,won,3");
        assertTrue(log().contains("trackPageView /menu\ntrackEvent level won 3|version=1.0|id=unkwon 0\n"));
    }

    @Test
    public void downloadedContentIsUnzippedAndFailuresAreReported() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pack/level1.txt"));
            out.write("puzzle".getBytes());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /pack.zip gets the archive, /missing.zip a 404, and any other path a 200 whose body
            // is not a zip.
            byte[] body = path.equals("/pack.zip") ? zip.toByteArray() : "not a zip".getBytes();
            exchange.sendResponseHeaders(path.equals("/missing.zip") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        treasure activity = start();
        activity.OnDownload(base + "/pack.zip", "1");
        activity.OnDownload(base + "/missing.zip", "2");
        activity.OnDownload(base + "/text.zip", "3");
        // Splitting on the marker gives one more piece than there are occurrences, so four pieces
        // means all three downloads completed.
        for (int i = 0; i < 500 && log().split("onDownloadComplete").length < 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        // Success is expected to report progress 100 and then completion flag 1; the 404 and the
        // bad archive complete with 0.
        assertTrue(log().matches("(?s).*onDownloadProgress 1 100\n.*onDownloadComplete 1 1\n.*"));
        // The entry's folder path is recreated under external storage.
        assertEquals("puzzle", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pack/level1.txt").toPath())));
        assertTrue(log().contains("onDownloadComplete 2 0\n"));
        assertTrue(log().contains("onDownloadComplete 3 0\n"));
    }
}
