/*
 * Receives the outcome of one download task, identified by its task id.
 */
package com.altavel.adsdk.download;

public interface DownloadListener {
    void onSuccess(int taskId, String filePath);

    void onFailure(int taskId);
}
