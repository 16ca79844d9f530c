package com.sjz.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the main looper for request replies. When bound to an activity, messages that arrive
 * after the activity was destroyed are dropped.
 */
public class MyHandler extends Handler {

    private final Activity activity;

    public MyHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (activity != null && activity.isDestroyed()) {
            return;
        }
        super.dispatchMessage(msg);
    }
}
