/*
 * Holds the context and pool size until build creates the manager.
 */
package com.altavel.adsdk.download;

import android.content.Context;

public final class DownloadManagerBuilder {
    public Context context;
    public int poolSize;

    public DownloadManager build() {
        return new DownloadManager(context, poolSize);
    }
}
