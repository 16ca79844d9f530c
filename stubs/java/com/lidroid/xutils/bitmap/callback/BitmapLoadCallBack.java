// Stand-in for the xUtils 2 library, written from the app's calls: told on the main thread how a
// BitmapUtils.display ended, in place of BitmapUtils setting the image itself.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack {

    public abstract void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config);

    // drawable: the config's load-failed drawable (may be null).
    public abstract void onLoadFailed(ImageView container, String uri, Drawable drawable);
}
