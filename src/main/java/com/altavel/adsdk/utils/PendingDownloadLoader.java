/*
 * Stores each item as a JSON string in one private preferences file, keyed by the decimal form of
 * its id. Reads parse every value back. Writes use commit, so the change is on disk when the call
 * returns.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// the downloads that an ad started and whose app is not installed yet
public final class PendingDownloadLoader {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("altavel_pending_downloads", Context.MODE_PRIVATE);
    }

    public static ArrayList<PendingDownloadItem> getPendingDownloads(Context context) {
        ArrayList<PendingDownloadItem> items = new ArrayList<PendingDownloadItem>();
        // The order follows the preferences map and is not defined.
        for (Object value : preferences(context).getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) value);
                PendingDownloadItem item = new PendingDownloadItem();
                item.id = json.getLong("id");
                // JSONObject.put drops a key whose value is null, so fields that were null come
                // back null through these fallbacks rather than as empty strings.
                item.url = json.optString("url", null);
                item.packageName = json.optString("packageName", null);
                item.appName = json.optString("appName", null);
                item.title = json.optString("title", null);
                item.iconUrl = json.optString("iconUrl", null);
                item.iconData = json.optString("iconData", null);
                items.add(item);
            } catch (JSONException e) {
                // not an item: left out
            }
        }
        return items;
    }

    // adds the item, or stores it anew under its id
    public static void save(Context context, PendingDownloadItem item) {
        // The same id gives the same key, so saving again replaces the earlier record.
        preferences(context).edit().putString(String.valueOf(item.id), item.toString()).commit();
    }

    public static void remove(Context context, long id) {
        preferences(context).edit().remove(String.valueOf(id)).commit();
    }
}
