/*
 * Adds two full-width views, hidden at first, to the activity's decor view: one at the top with
 * the status bar's height and one at the bottom with the navigation bar's. Their heights start
 * from the platform dimens and are overwritten by the insets listener each time insets are
 * applied. Callers set one colour for both strips and switch each strip on separately; the
 * navigation strip only becomes visible when its height is above zero.
 */
package com.sjz.framework.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/** Puts coloured views behind the translucent status and navigation bars. */
public class SystemBarTintManager {

    private final View statusView;
    private final View navView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        statusView = addBar(decor, barHeight(activity, "status_bar_height"), Gravity.TOP);
        navView = addBar(decor, barHeight(activity, "navigation_bar_height"), Gravity.BOTTOM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // The strips take the bars' insets that the window really has; the dimens above stay for KitKat.
            decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    statusView.getLayoutParams().height = insets.getSystemWindowInsetTop();
                    navView.getLayoutParams().height = insets.getSystemWindowInsetBottom();
                    // Hands the insets on to the decor's own handling, so the window keeps laying
                    // itself out as it would without the listener.
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    private static int barHeight(Activity activity, String name) {
        Resources res = activity.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no dimen of that name, and the strip
        // height then becomes 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The strip gets a gravity through FrameLayout params and is added hidden. It only appears
     * after the matching set...TintEnabled(true) call.
     */
    private static View addBar(ViewGroup decor, int height, int gravity) {
        View v = new View(decor.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.gravity = gravity;
        v.setLayoutParams(lp);
        v.setVisibility(View.GONE);
        decor.addView(v);
        return v;
    }

    public void setTintColor(int color) {
        statusView.setBackgroundColor(color);
        navView.setBackgroundColor(color);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        // A zero height keeps the strip hidden even when enabled. This happens when the dimen was
        // missing, or when the last bottom inset was 0.
        navView.setVisibility(enabled && navView.getLayoutParams().height > 0 ? View.VISIBLE : View.GONE);
    }
}
