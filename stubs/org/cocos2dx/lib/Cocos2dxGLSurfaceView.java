// Stand-in for the cocos2d-x engine's GL view, which draws the game: it needs no renderer, and logs what it is handed.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "Cocos2dxGLSurfaceView";

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextField(Cocos2dxEditText textField) {
        Log.d(TAG, "setTextField " + textField.getId());
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onDownloadComplete(String id, int ok) {
        Log.d(TAG, "onDownloadComplete " + id + " " + ok);
    }

    public void onDownloadProgress(String id, int percent) {
        Log.d(TAG, "onDownloadProgress " + id + " " + percent);
    }
}
