// Stand-in for the cocos2d-x engine's activity, which runs the native game and calls the hooks below.
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";

    protected void setPackageName(String packageName) {
        Log.d(TAG, "setPackageName " + packageName);
    }

    protected void setEnviroment(String sdPath, String packageName, String id) {
        Log.d(TAG, "setEnviroment " + sdPath + " " + packageName + " " + id);
    }

    protected void OnUserCmd(String cmd) {
    }

    protected void OnAnalyticsPage(String page) {
    }

    protected void OnAnalyticsEvent(String event) {
    }

    protected void OnDownload(String url, String id) {
    }
}
