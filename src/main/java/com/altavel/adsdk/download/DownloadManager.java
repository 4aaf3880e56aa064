/*
 * Each add() takes the next task id, starting at 1, and runs the request on a fixed thread pool. A
 * loop on that pool retries the download and reports to the request's listener, on the pool
 * thread, once it succeeds or runs out of tries. Each download is written to a temporary file and
 * is renamed only when it is complete.
 */
package com.altavel.adsdk.download;

import android.content.Context;
import android.net.Uri;

import com.altavel.adsdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

// downloads each request into the app's external files folder, under the URL's file name
public final class DownloadManager {
    private final Context context;
    private final ExecutorService executor;
    private final AtomicInteger lastTaskId = new AtomicInteger();

    DownloadManager(Context context, int poolSize) {
        this.context = context.getApplicationContext();
        executor = Executors.newFixedThreadPool(poolSize);
    }

    public int add(final DownloadRequest request) {
        final int taskId = lastTaskId.incrementAndGet();
        executor.execute(new Runnable() {
            public void run() {
                // attempt counts from 0 and gives up once it reaches retryCount, so retryCount 5
                // allows six tries, each failure logged under the tag "DownloadManager <id>".
                for (int attempt = 0; ; attempt++) {
                    try {
                        request.listener.onSuccess(taskId, download(request));
                        return;
                    } catch (Exception e) {
                        Logger.log("DownloadManager " + taskId, request.url + " " + e);
                        if (attempt >= request.retryCount) {
                            request.listener.onFailure(taskId);
                            return;
                        }
                    }
                    try {
                        Thread.sleep(request.retryIntervalMs);
                    } catch (InterruptedException e) {
                        // An interrupt during the wait ends the task with no listener call.
                        return;
                    }
                }
            }
        });
        return taskId;
    }

    private String download(DownloadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout((int) request.timeoutMs);
        connection.setReadTimeout((int) request.timeoutMs);
        // Any status other than 200 throws, so it is retried like a network error.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        File file = new File(context.getExternalFilesDir(null), Uri.parse(request.url).getLastPathSegment());
        // Writing under ".tmp" first keeps a partial file from ever having the final name.
        File temporary = new File(file.getPath() + ".tmp");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temporary)) {
            in.transferTo(out);
        }
        if (!temporary.renameTo(file)) {
            throw new IOException("cannot rename " + temporary);
        }
        return file.getPath();
    }
}
