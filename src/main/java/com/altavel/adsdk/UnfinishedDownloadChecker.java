/*
 * Resumes downloads left unfinished in an earlier session. Pending items are read from storage
 * through PendingDownloadLoader. Items with no package name, or whose app is already installed,
 * are skipped. If a file for the item already exists, it goes to handleDownloadedFile. Otherwise a
 * high-priority request is queued on the shared static download manager, and the new task id is
 * mapped to the item id in downloadTasks.
 */
package com.altavel.adsdk;

import android.text.TextUtils;

import com.altavel.adsdk.download.DownloadManagerBuilder;
import com.altavel.adsdk.download.DownloadPriority;
import com.altavel.adsdk.download.DownloadRequestBuilder;
import com.altavel.adsdk.utils.Logger;
import com.altavel.adsdk.utils.PackageInstallChecker;
import com.altavel.adsdk.utils.PendingDownloadItem;
import com.altavel.adsdk.utils.PendingDownloadLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

final class UnfinishedDownloadChecker implements Runnable {
	private DownloadService service;

	UnfinishedDownloadChecker(DownloadService downloadService) {
		service = downloadService;
	}

	public void run() {
		ArrayList<PendingDownloadItem> pendingList = PendingDownloadLoader.getPendingDownloads(service);
		// The shared manager is created lazily with a pool of 3, before the loop, because every
		// queued request needs it.
		if (DownloadService.downloadManager == null) {
			DownloadManagerBuilder managerBuilder = new DownloadManagerBuilder();
			managerBuilder.context = service;
			managerBuilder.poolSize = 3;
			DownloadService.downloadManager = managerBuilder.build();
		}
		Iterator<PendingDownloadItem> iterator = pendingList.iterator();
		// do/while(true) with the hasNext check at the top works as a for-each loop; continue
		// re-enters the body and checks hasNext again.
		do {
			if (!iterator.hasNext())
				return;
			PendingDownloadItem item = iterator.next();
			String pkgName = item.packageName;

			// skip entries without a package name or whose app is already installed
			if ((TextUtils.isEmpty(pkgName))
					|| (PackageInstallChecker.isInstalled(service, pkgName)))
				continue;
			// The existing file is looked up by the item's appName, not by its URL or package.
			String filePath = DownloadService.findDownloadedFile(service,
					item.appName, service);
			if (TextUtils.isEmpty(filePath)) {
				DownloadRequestBuilder requestBuilder = new DownloadRequestBuilder()
						.setUrl(item.url);
				requestBuilder.listener = service;
				requestBuilder.retryCount = 5;
				// Each request times out after 5 seconds and retries up to 5 times, one second
				// apart.
				requestBuilder.setTimeout(5L, TimeUnit.SECONDS).setRetryInterval(1L, TimeUnit.SECONDS);
				requestBuilder.priority = DownloadPriority.HIGH;
				int taskId = DownloadService.downloadManager.add(requestBuilder.build());
				Logger.log("mCheckUnfinishedRunnable " + taskId,
						item.toString());
				// downloadTasks maps the manager's task id to the stored item id, so the service
				// as listener can match callbacks to items.
				DownloadService.downloadTasks.put(taskId, item.id);
			} else {
				service.handleDownloadedFile( service, filePath, item.appName, item.title, item.iconUrl, item.iconData);
			}
			// This log runs for both queued and already-downloaded items, but not for skipped
			// ones.
			Logger.log("mCheckUnfinishedRunnable",
					item.toString());
		} while (true);
	}
}
