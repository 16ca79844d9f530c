/*
 * Drives the app from launch through login and on to a second start. It checks the empty-name
 * toast, a wrong password that opens nothing, and a correct login that opens the main screen and
 * stores the user. It then checks that a new SplashActivity goes straight to the main screen, and
 * that a new login form holds the name but not the password.
 */
package com.talbetia.xmxc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.sjz.framework.MyApplication;
import com.talbetia.xmxc.teacher.activity.IndexActivity;
import com.talbetia.xmxc.teacher.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.talbetia.xmxc.teacher.activity.SplashActivity;

public class StartLoginTest extends AppTestCase {

    @Test
    public void startOpensLoginThenLogsInAndRemembersTheUser() {
        LoginActivity login = launchToLogin();
        click(login, R.id.bt_login);
        assertEquals("请输入账户名", toast());
        type(login, R.id.et_username, TRAINER);
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.bt_login);
        waitFor("wrong password message", () -> "用户名或密码错误".equals(toast()));
        // peekNextStartedActivity looks without removing. Null shows that the failed login started
        // no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.bt_login);
        next(IndexActivity.class);
        assertEquals(TRAINER, MyApplication.getLoginUser().getLoginName());

        // The stored user opens the main screen at the next start; the login form remembers the name, not the password.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(IndexActivity.class);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(TRAINER, text(again, R.id.et_username));
        assertEquals("", text(again, R.id.et_password));
    }
}
