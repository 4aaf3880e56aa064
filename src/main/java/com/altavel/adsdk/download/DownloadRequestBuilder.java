/*
 * Fills one DownloadRequest. The URL, timeout and retry interval are written at once, converted to
 * milliseconds, while listener and retryCount are copied only by build, so they must be set before
 * it.
 */
package com.altavel.adsdk.download;

import java.util.concurrent.TimeUnit;

public final class DownloadRequestBuilder {
    public DownloadListener listener;
    public int retryCount;
    public DownloadPriority priority;
    private final DownloadRequest request = new DownloadRequest();

    public DownloadRequestBuilder setUrl(String url) {
        request.url = url;
        return this;
    }

    public DownloadRequestBuilder setTimeout(long timeout, TimeUnit unit) {
        request.timeoutMs = unit.toMillis(timeout);
        return this;
    }

    public DownloadRequestBuilder setRetryInterval(long interval, TimeUnit unit) {
        request.retryIntervalMs = unit.toMillis(interval);
        return this;
    }

    /**
     * Every call returns the same request object.
     */
    public DownloadRequest build() {
        request.listener = listener;
        request.retryCount = retryCount;
        return request;
    }
}
