package com.sjz.framework.xutils.helper;

import android.content.Context;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapDisplayConfigUtil {

    /** A display config showing loadingRes while loading and failedRes when loading fails. */
    public static BitmapDisplayConfig getBitmapDisplayConfig(Context context, int loadingRes, int failedRes) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(loadingRes));
        config.setLoadFailedDrawable(context.getResources().getDrawable(failedRes));
        return config;
    }
}
