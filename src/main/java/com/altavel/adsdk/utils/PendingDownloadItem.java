/*
 * One offered download: its id, source URL, the package name learned once the file is downloaded,
 * and its display name, title and icon fields.
 */
package com.altavel.adsdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingDownloadItem {
    public long id;
    public String url;
    public String packageName;
    public String appName;
    public String title;
    public String iconUrl;
    public String iconData;

    // also the form in which PendingDownloadLoader stores the item
    @Override
    public String toString() {
        try {
            return new JSONObject().put("id", id).put("url", url).put("packageName", packageName)
                    .put("appName", appName).put("title", title).put("iconUrl", iconUrl)
                    .put("iconData", iconData).toString();
        } catch (JSONException e) {
            // This default form is not JSON, so getPendingDownloads skips a record stored this
            // way.
            return super.toString();
        }
    }
}
