// Stand-in for the xUtils 2 library, written from the app's calls: loads an http(s) URL or a local file
// on a background thread and shows it on the main thread; no cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    // The latest request per view (main thread only): an older load that ends later is dropped.
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<ImageView, Object>();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BitmapDisplayConfig defaults = new BitmapDisplayConfig();
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void configDefaultLoadFailedImage(int resId) {
        defaults.setLoadFailedDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    public void display(ImageView view, String uri) {
        display(view, uri, null, null);
    }

    public void display(ImageView view, String uri, BitmapDisplayConfig config) {
        display(view, uri, config, null);
    }

    /**
     * Only onLoadCompleted and onLoadFailed are called on the callback here; the xUtils 2 loader
     * also reports the start and progress of a load through onLoadStarted and onLoading.
     */
    public void display(final ImageView view, final String uri, BitmapDisplayConfig config,
            final BitmapLoadCallBack callBack) {
        final BitmapDisplayConfig cfg = config != null ? config : defaults;
        final Bitmap.Config decodeAs = bitmapConfig;
        final Object request = new Object();
        LATEST.put(view, request);
        if (cfg.getLoadingDrawable() != null) {
            view.setImageDrawable(cfg.getLoadingDrawable());
        }
        POOL.execute(() -> {
            final Bitmap bitmap = load(uri, decodeAs);
            main.post(() -> {
                if (LATEST.get(view) != request) {
                    return;
                }
                LATEST.remove(view);
                if (callBack != null) {
                    if (bitmap != null) {
                        callBack.onLoadCompleted(view, uri, bitmap, cfg);
                    } else {
                        callBack.onLoadFailed(view, uri, cfg.getLoadFailedDrawable());
                    }
                } else if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (cfg.getLoadFailedDrawable() != null) {
                    view.setImageDrawable(cfg.getLoadFailedDrawable());
                }
            });
        });
    }

    // null when the uri is blank, the download or file fails, or the data is no picture.
    private static Bitmap load(String uri, Bitmap.Config decodeAs) {
        if (uri == null || uri.trim().isEmpty()) {
            return null;
        }
        InputStream in = null;
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    return null;
                }
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(uri);
            }
            // The bitmap is decoded at full size; xUtils 2 downsamples to the configured maximum
            // size, the screen size by default.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = decodeAs;
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
