/*
 * Priority levels for a request; HIGH is the only one.
 */
package com.altavel.adsdk.download;

public enum DownloadPriority {
    HIGH
}
