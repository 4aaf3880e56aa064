package com.altavel.adsdk;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

final class AdActivityHandler extends Handler
{
    private AdActivity activity;
    AdActivityHandler(AdActivity adactivity)
    {
    	activity = adactivity;
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch(message.what)
        {
        default:
            return;

        case 0: // '\0'
            try
            {
                float f = activity.getResources().getDisplayMetrics().density;
                int i = (int)(0.0 * f);
                int j = (int)(50.0 * f);
                FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(j, j, 51);
                layoutparams.setMargins(10, 10, i, i);
                activity.rootLayout.addView(activity.closeView, layoutparams);
                activity.rootLayout.requestLayout();
            }
            catch(Exception exception) { }
            finally
            {
                AdActivity.setCloseEnabled(true);
            }
            return;
        }
    }
}
