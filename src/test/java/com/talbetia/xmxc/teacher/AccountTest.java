/*
 * Drives the account flows end to end through the app's screens against the local server that
 * AppTestCase starts: registering with an SMS code, resetting and changing the password, the about
 * page, logging out, and being forced out by the server. Each test starts at the splash screen,
 * moves between activities with next(), types and clicks, then checks toasts, dialogs, the
 * logged-in user and the server's tables. Rule tests feed one bad input at a time, with earlier
 * inputs already valid, so each click reports the next rule in the order the screen checks them.
 */
package com.talbetia.xmxc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sjz.framework.MyApplication;
import com.talbetia.xmxc.teacher.activity.IndexActivity;
import com.talbetia.xmxc.teacher.activity.LoginActivity;
import com.talbetia.xmxc.teacher.activity.ModifyPwdActivity;
import com.talbetia.xmxc.teacher.activity.RegActivity;
import com.talbetia.xmxc.teacher.activity.ResetPwdActivity;
import com.talbetia.xmxc.teacher.activity.WebViewActivity;
import com.talbetia.xmxc.teacher.service.GpsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class AccountTest extends AppTestCase {

    /**
     * Not registered when a test starts: registration accepts it and password reset reports it as
     * unknown.
     */
    private static final String PHONE = "13900000009";

    @Test
    public void registerWithTheSmsCodeAndHandThePhoneBack() {
        LoginActivity login = launchToLogin();
        click(login, R.id.tv_reg);
        RegActivity reg = next(RegActivity.class);
        type(reg, R.id.et_register_username, PHONE);
        click(reg, R.id.btn_get_validate_code);
        // Asking for a code turns the button into a countdown label and disables it until the
        // countdown ends.
        waitFor("code countdown", () -> text(reg, R.id.btn_get_validate_code).endsWith("秒后重新发送"));
        assertFalse(reg.findViewById(R.id.btn_get_validate_code).isClickable());
        // Advancing the main looper's clock by 61 seconds lets the countdown run out, so the label
        // and clickability return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(reg, R.id.btn_get_validate_code));
        assertTrue(reg.findViewById(R.id.btn_get_validate_code).isClickable());

        // The terms must be agreed to before registering; the rule test below shows the refusal
        // otherwise.
        reg.findViewById(R.id.license).performClick();
        // The server keeps each sent code in smsCodes under the phone plus a suffix, so the test
        // types the code it just issued.
        fillReg(reg, "pass99", "pass99", server.smsCodes.get(PHONE + ":101"));
        click(reg, R.id.btn_register);
        waitFor("registered", () -> reg.findViewById(R.id.ll_ok).getVisibility() == View.VISIBLE);
        assertEquals("1", server.find("users", "loginName", PHONE).get("status"));
        // The success panel's login button finishes the registration screen; handBack then
        // delivers its result, which puts the phone into the login field.
        click(reg, R.id.btn_login);
        handBack(login, reg);
        assertEquals(PHONE, text(login, R.id.et_username));
        type(login, R.id.et_password, "pass99");
        click(login, R.id.bt_login);
        next(IndexActivity.class);
        assertEquals(PHONE, MyApplication.getLoginUser().getLoginName());
    }

    @Test
    public void registerStopsAtEachRuleInTurn() {
        LoginActivity login = launchToLogin();
        click(login, R.id.tv_reg);
        RegActivity reg = next(RegActivity.class);
        // Valid passwords and code go in first, so the bad phone number is the only failing rule
        // on the first click.
        fillReg(reg, "pass99", "pass99", "123456");
        type(reg, R.id.et_register_username, "12812345678");
        click(reg, R.id.btn_register);
        // Toasts are read right after the click without waiting, so these rules are checked on the
        // screen before any request.
        assertEquals("请输入正确的账号(11位手机号)", toast());
        type(reg, R.id.et_register_username, PHONE);
        click(reg, R.id.btn_register);
        assertEquals("请先阅读并同意用户协议", toast());
        reg.findViewById(R.id.license).performClick();
        // Each row is password, repeat, code and expected toast, in the order the screen checks
        // them, with one failing rule per row.
        String[][] cases = {{"pass99", "pass98", "123456", "两次输入的密码不一致"},
                {"abcdef", "abcdef", "123456", "密码须为6-16位字母和数字组合"},
                {"pass99", "pass99", "", "请输入验证码"}, {"pass99", "pass99", "12345", "验证码须为6位"}};
        for (String[] c : cases) {
            fillReg(reg, c[0], c[1], c[2]);
            click(reg, R.id.btn_register);
            assertEquals(c[3], toast());
        }
        // The server refuses a wrong code and a phone already registered.
        fillReg(reg, "pass99", "pass99", "000000");
        // A code must exist on the server before a wrong one can be refused, so one is requested
        // and then replaced with a value that differs from the typed 000000.
        click(reg, R.id.btn_get_validate_code);
        waitFor("code", () -> server.smsCodes.containsKey(PHONE + ":101"));
        server.smsCodes.put(PHONE + ":101", "111111");
        click(reg, R.id.btn_register);
        waitFor("wrong code message", () -> "验证码错误".equals(toast()));
        // NEW_TRAINER is already a user on the server, so even the code request is refused and the
        // success panel never appears.
        type(reg, R.id.et_register_username, NEW_TRAINER);
        click(reg, R.id.btn_get_validate_code);
        waitFor("used phone message", () -> "该手机号已注册".equals(toast()));
        assertEquals(View.GONE, reg.findViewById(R.id.ll_ok).getVisibility());
    }

    @Test
    public void resetPasswordWithTheSmsCode() {
        LoginActivity login = launchToLogin();
        click(login, R.id.tv_forget);
        ResetPwdActivity reset = next(ResetPwdActivity.class);
        type(reset, R.id.et_register_username, TRAINER);
        click(reset, R.id.btn_get_validate_code);
        waitFor("code countdown", () -> text(reset, R.id.btn_get_validate_code).endsWith("秒后重新发送"));
        // Reset codes sit in smsCodes under a different suffix from registration codes.
        fillReset(reset, "new789", "new789", server.smsCodes.get(TRAINER + ":102"));
        click(reset, R.id.btn_resetpwd);
        // A successful reset closes the screen, and handBack then fills the login field with the
        // phone.
        waitFor("reset", reset::isFinishing);
        assertEquals("密码修改成功，请重新登录", toast());
        handBack(login, reset);
        assertEquals(TRAINER, text(login, R.id.et_username));
        type(login, R.id.et_password, "new789");
        click(login, R.id.bt_login);
        next(IndexActivity.class);
    }

    @Test
    public void resetStopsAtEachRuleInTurn() {
        LoginActivity login = launchToLogin();
        click(login, R.id.tv_forget);
        ResetPwdActivity reset = next(ResetPwdActivity.class);
        // With the phone field still empty, even the code request stops at the phone number rule.
        click(reset, R.id.btn_get_validate_code);
        assertEquals("请输入正确的账号(11位手机号)", toast());
        type(reset, R.id.et_register_username, TRAINER);
        String[][] cases = {{"new789", "new788", "123456", "两次输入的密码不一致"},
                {"new789", "new789", "", "请输入验证码"}, {"new789", "new789", "12345", "验证码须为6位"}};
        for (String[] c : cases) {
            fillReset(reset, c[0], c[1], c[2]);
            click(reset, R.id.btn_resetpwd);
            assertEquals(c[3], toast());
        }
        // No code was requested for this number in this test, and the server answers with the
        // wrong-code message.
        fillReset(reset, "new789", "new789", "000000");
        click(reset, R.id.btn_resetpwd);
        waitFor("wrong code message", () -> "验证码错误".equals(toast()));
        // PHONE has no account, so the server refuses to send it a reset code and the screen stays
        // open.
        type(reset, R.id.et_register_username, PHONE);
        click(reset, R.id.btn_get_validate_code);
        waitFor("unknown phone message", () -> "该手机号未注册".equals(toast()));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void aboutShowsTheServersText() {
        LoginActivity login = launchToLogin();
        click(login, R.id.ask);
        WebViewActivity about = next(WebViewActivity.class);
        // The expected text is the about field of the first settings row, loaded into the WebView
        // as data rather than a URL.
        String text = (String) server.table("settings").get(0).get("about");
        waitFor("about text", () -> shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadDataWithBaseURL() != null);
        assertEquals(text, shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data);
        assertEquals("关于我们", text(about, R.id.tv_ac_title));
        // The terms links on both the registration and reset screens open the same page with the
        // which extra set to about.
        click(login, R.id.tv_reg);
        click(next(RegActivity.class), R.id.read_license);
        assertEquals("about", next(WebViewActivity.class).getIntent().getStringExtra("which"));
        click(login, R.id.tv_forget);
        click(next(ResetPwdActivity.class), R.id.read_license);
        assertEquals("about", next(WebViewActivity.class).getIntent().getStringExtra("which"));
    }

    @Test
    public void changePasswordLogsOut() {
        IndexActivity index = login(TRAINER);
        ModifyPwdActivity modify = openModify(index);
        fillModify(modify, PASSWORD, "new789", "new789");
        click(modify, R.id.bt_reg);
        next(LoginActivity.class);
        assertNull(MyApplication.getLoginUser());
        assertTrue(index.isFinishing() && modify.isFinishing());
        // The server stores the MD5 of the login name joined with the new password, here
        // stringToMD5("13800000001new789").
        assertEquals(server.find("users", "loginName", TRAINER).get("password"),
                com.sjz.framework.utils.EncryptUtil.stringToMD5(TRAINER + "new789"));
    }

    @Test
    public void changePasswordStopsAtEachRuleInTurn() {
        ModifyPwdActivity modify = openModify(login(TRAINER));
        // Rows are old password, new password, repeat and expected toast: empty field, mismatch,
        // same as old, then letters only.
        String[][] cases = {{PASSWORD, "", "new789", "输入不能为空"}, {PASSWORD, "new789", "new788", "两次输入的密码不一致"},
                {PASSWORD, PASSWORD, PASSWORD, "新密码不能与原密码相同"}, {PASSWORD, "newpwd", "newpwd", "密码须为6-16位字母和数字组合"}};
        for (String[] c : cases) {
            fillModify(modify, c[0], c[1], c[2]);
            click(modify, R.id.bt_reg);
            assertEquals(c[3], toast());
        }
        // A wrong old password passes every local rule and is refused only by the server, which
        // leaves the user logged in and the screen open.
        fillModify(modify, "wrong1", "new789", "new789");
        click(modify, R.id.bt_reg);
        waitFor("old password message", () -> "原密码错误".equals(toast()));
        assertNotNull(MyApplication.getLoginUser());
        assertFalse(modify.isFinishing());
    }

    @Test
    public void logOutFromSettings() {
        IndexActivity index = login(TRAINER);
        Intent started = null;
        // The loop keeps the last started intent aimed at GpsService, and Robolectric builds that
        // service from it so its stop can be checked.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            started = GpsService.class.getName().equals(i.getComponent().getClassName()) ? i : started;
        }
        GpsService gps = Robolectric.buildService(GpsService.class, started).create().startCommand(0, 1).get();
        // An about page is opened on top first, to check that quitting finishes it along with the
        // main screen.
        click(index, R.id.l_license);
        WebViewActivity about = next(WebViewActivity.class);
        click(index, R.id.l_quit);
        next(LoginActivity.class);
        assertNull(MyApplication.getLoginUser());
        assertTrue(index.isFinishing() && about.isFinishing());
        assertTrue(shadowOf(gps).isStoppedBySelf());
    }

    @Test
    public void loginElsewhereLogsOutAfterTheNotice() {
        IndexActivity index = login(TRAINER);
        // Marking another session as current for this user on the server makes the app's next
        // request, opening settings, come back as logged in elsewhere.
        server.currentSession.put(String.valueOf(server.find("users", "loginName", TRAINER).get("id")), "elsewhere");
        click(index, R.id.ll_settings);
        forcedOut(index, "您的账号已在其他设备登录,请重新登录");
    }

    @Test
    public void unknownSessionOrLockedUserLogsOutFromScreensAndPages() {
        // Five rounds cover three server causes by i % 3: 0 clears every session, 1 locks the
        // user, 2 marks another session current. Rounds 0 to 2 trigger it from the change-password
        // request and rounds 3 and 4 from opening settings, so round 4 is a locked user opening
        // settings.
        for (int i = 0; i < 5; i++) {
            // Clears started activities and toasts left by the previous round, so next() and
            // toast() see only this round.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            ShadowToast.reset();
            IndexActivity index = login(TRAINER);
            Map<String, Object> user = server.find("users", "loginName", TRAINER);
            if (i % 3 == 0) {
                server.sessions.clear();
            } else if (i % 3 == 1) {
                user.put("locked", "1");
            } else {
                server.currentSession.put(String.valueOf(user.get("id")), "elsewhere");
            }
            Activity screen = index;
            if (i < 3) {
                screen = openModify(index);
                fillModify(screen, PASSWORD, "new789", "new789");
                click(screen, R.id.bt_reg);
            } else {
                click(index, R.id.ll_settings);
            }
            forcedOut(screen, i % 3 == 0 ? null : i % 3 == 1 ? "当前用户已被锁定" : "您的账号已在其他设备登录,请重新登录");
            // Unlocks the user so the next round can log in again.
            user.put("locked", "0");
        }
    }

    /** 998 (message null) logs out at once with a toast; the others after the notice's button. */
    private void forcedOut(Activity screen, String message) {
        if (message == null) {
            next(LoginActivity.class);
            assertEquals("用户异常需要重新登录", toast());
        } else {
            // With a message, the user stays logged in while the notice shows and is logged out
            // only once its positive button is pressed.
            waitFor("notice", () -> dialog() != null && dialog().isShowing());
            AlertDialog notice = dialog();
            assertEquals(message, shadowOf(notice).getMessage().toString());
            assertNotNull(MyApplication.getLoginUser());
            confirm(notice);
            next(LoginActivity.class);
        }
        assertNull(MyApplication.getLoginUser());
        assertTrue(screen.isFinishing());
    }

    private static ModifyPwdActivity openModify(IndexActivity index) {
        click(index, R.id.l_pwd);
        return next(ModifyPwdActivity.class);
    }

    private static void handBack(LoginActivity login, Activity child) {
        assertTrue(child.isFinishing());
        // Activities built by next() are not linked, so the child's result code and intent are
        // passed to the login screen by hand.
        shadowOf(login).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void fillReg(Activity a, String pwd, String pwd1, String code) {
        type(a, R.id.et_password, pwd);
        type(a, R.id.et_password_1, pwd1);
        type(a, R.id.et_validate_code, code);
    }

    private static void fillReset(Activity a, String pwd, String pwd1, String code) {
        type(a, R.id.et_password, pwd);
        type(a, R.id.et_pass, pwd1);
        type(a, R.id.et_validate_code, code);
    }

    private static void fillModify(Activity a, String old, String pwd, String pwd1) {
        type(a, R.id.et_password, old);
        type(a, R.id.new_password1, pwd);
        type(a, R.id.new_password2, pwd1);
    }
}
