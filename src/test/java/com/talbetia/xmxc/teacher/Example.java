/*
 * Logs in through the login screen's own fields, then taps each of the four bottom tabs in pager
 * order. For each page it prints the title bar text and every visible text. The page view is found
 * through the tag that FragmentPagerAdapter gives the fragment at that pager position, so the tabs
 * array must match the pager's order.
 */
package com.talbetia.xmxc.teacher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbetia.xmxc.teacher.activity.IndexActivity;
import com.talbetia.xmxc.teacher.activity.LoginActivity;

import org.junit.Test;

/**
 * The README's example: starts the app in its host (Robolectric) against the backend stand-in, logs in as the seeded
 * trainer and prints what each screen it reaches shows. Run with `mvn -q test -Dtest=Example`.
 */
public class Example extends AppTestCase {

    @Test
    public void run() {
        LoginActivity login = launchToLogin();
        System.out.println("== LoginActivity: " + texts(login.getWindow().getDecorView(), new StringBuilder()));
        type(login, R.id.et_username, TRAINER);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.bt_login);
        IndexActivity index = next(IndexActivity.class);
        int[] tabs = {R.id.ll_home_page, R.id.ll_info_manager, R.id.ll_class_circle, R.id.ll_settings};
        for (int page = 0; page < tabs.length; page++) {
            click(index, tabs[page]);
            settle();
            View shown = index.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
            System.out.println("== IndexActivity, page " + page + " (" + text(index, R.id.tv_ac_title) + "): "
                    + texts(shown, new StringBuilder()));
        }
    }

    /**
     * Walks the tree depth-first, skipping hidden views together with all their children. Each
     * non-empty TextView, buttons included, is appended followed by " | ".
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
