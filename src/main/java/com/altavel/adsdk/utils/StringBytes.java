package com.altavel.adsdk.utils;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

public final class StringBytes {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // the Base64 form in which an ad hands its icon
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
