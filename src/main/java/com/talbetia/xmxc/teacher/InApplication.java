package com.talbetia.xmxc.teacher;

import android.graphics.Typeface;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.BitmapUtils;
import com.sjz.framework.MyApplication;

/**
 * The app's Application: starts push, gives the title font and the shared image loader.
 */
public class InApplication extends MyApplication {

    private BitmapUtils bitmapUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.init(this);
    }

    /** The typeface of the screen titles. */
    public Typeface getFont() {
        return Typeface.DEFAULT_BOLD;
    }

    /** One image loader for the whole app. */
    public static BitmapUtils getBitmapUtils() {
        InApplication app = (InApplication) getApplication();
        if (app.bitmapUtils == null) {
            app.bitmapUtils = new BitmapUtils(app);
        }
        return app.bitmapUtils;
    }

    /** Push alias = the logged-in user's login name (what login sends as pushId). */
    public void setAlias() {
        JPushInterface.setAlias(this, getLoginUser().getLoginName(), null);
    }
}
