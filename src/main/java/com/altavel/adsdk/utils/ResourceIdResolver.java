package com.altavel.adsdk.utils;

import android.content.Context;

// finds the app's resources by name, since the SDK is built without the app's R
public final class ResourceIdResolver {
    private final Context context;

    private ResourceIdResolver(Context context) {
        this.context = context;
    }

    public static ResourceIdResolver getInstance(Context context) {
        return new ResourceIdResolver(context);
    }

    public int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
