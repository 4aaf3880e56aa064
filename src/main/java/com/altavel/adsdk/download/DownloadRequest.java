/*
 * Settings of one download, filled by DownloadRequestBuilder.
 */
package com.altavel.adsdk.download;

public final class DownloadRequest {
    String url;
    DownloadListener listener;
    int retryCount;
    long timeoutMs;
    long retryIntervalMs;
}
