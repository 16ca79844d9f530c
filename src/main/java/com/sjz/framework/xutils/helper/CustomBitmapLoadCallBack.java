package com.sjz.framework.xutils.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

/**
 * For list rows that reuse their ImageView: the result is shown only while the view's tag is still
 * the loaded URL (or the view has no tag).
 */
public class CustomBitmapLoadCallBack extends BitmapLoadCallBack {

    @Override
    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config) {
        if (isFor(container, uri)) {
            container.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        if (drawable != null && isFor(container, uri)) {
            container.setImageDrawable(drawable);
        }
    }

    private static boolean isFor(ImageView container, String uri) {
        Object tag = container.getTag();
        return tag == null || tag.equals(uri);
    }
}
