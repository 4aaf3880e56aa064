/*
 * Adds the close button to the ad activity when a message with what 0 arrives, then re-enables
 * closing. The button is a square of 50 density-independent pixels pinned to the top-left corner
 * of the activity's root layout.
 */
package com.altavel.adsdk;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

final class AdActivityHandler extends Handler
{
    private AdActivity activity;
    AdActivityHandler(AdActivity adactivity)
    {
    	activity = adactivity;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch(message.what)
        {
        default:
            return;

        case 0:
            try
            {
                float density = activity.getResources().getDisplayMetrics().density;
                // 0.0 times any density is 0, so the right and bottom margins are always zero.
                int margin = (int)(0.0 * density);
                // Converts 50dp to pixels, so a density of 2.0 gives a 100 by 100 pixel button.
                int size = (int)(50.0 * density);
                FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
                // The left and top margins of 10 are raw pixels and are not scaled by density.
                layoutparams.setMargins(10, 10, margin, margin);
                activity.rootLayout.addView(activity.closeView, layoutparams);
                activity.rootLayout.requestLayout();
            }
            catch(Exception exception) { }
            finally
            {
                // Running in finally means closing is enabled even when adding the view throws,
                // for example because closeView already has a parent.
                AdActivity.setCloseEnabled(true);
            }
            return;
        }
    }
}
