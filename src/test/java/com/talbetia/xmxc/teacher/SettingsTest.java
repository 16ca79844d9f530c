/*
 * Robolectric tests that log in through the base class and drive the settings page of the main
 * screen and each screen its rows open. They check both what the views show and what ends up in
 * the test server's tables or in SharedPreferences. Helpers reach the views: page finds the
 * InfoFragment's view, sheet takes the latest dialog, pick fills the wheels of the latest popup,
 * and tap clicks a view by its text and then runs pending main-looper work. Because sheet and pick
 * read whatever was shown last, each must directly follow the click that opens it. Screens started
 * for a result are built with Robolectric and answered through receiveResult.
 */
package com.talbetia.xmxc.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.edmodo.cropper.CropImageActivity;
import com.sjz.framework.MyApplication;
import com.sjz.framework.utils.CameraUtils;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.talbetia.xmxc.teacher.activity.*;
import com.talbetia.xmxc.teacher.bean.Course;
import com.talbetia.xmxc.teacher.fragment.InfoFragment;
import com.talbetia.xmxc.teacher.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SettingsTest extends AppTestCase {

    /** The settings page (InfoFragment's view) of the main screen. */
    private static View page(IndexActivity index) {
        // Takes the first InfoFragment among the activity's support fragments. Throwing here,
        // instead of returning null, makes a missing page fail at the lookup rather than as a
        // NullPointerException further on.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfoFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no settings page");
    }

    /**
     * The view must be a TextView or a subclass, or the cast throws. An id that is not found gives
     * null from findViewById and then a NullPointerException on getText.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void settingsPageShowsTheUserAndOpensEachRow() {
        // Stored true before login, because the test expects this flag to be cleared by the time
        // every row below has been opened.
        SharedPreferencesUtil.putBoolean("RECEIVE_PUSH_MESSAGE_ACCOUNTS", true);
        IndexActivity index = login(TRAINER);
        click(index, R.id.ll_settings);
        settle();
        View p = page(index);
        // The four texts are joined with "/" so one assertion covers them all. The birthday view
        // holds the login name, and the balance shows with the ￥ sign and two decimals.
        assertEquals("赵师傅 /" + TRAINER + "/￥320.50/版本检测 ver1.0", text(p, R.id.name) + "/" + text(p, R.id.birthday)
                + "/" + text(p, R.id.money) + "/" + text(p, R.id.version_info));
        assertTrue(shown(p, R.id.bill));
        assertFalse(shown(p, R.id.red_0) || shown(p, R.id.red_4));
        CompoundButton push = (CompoundButton) p.findViewById(R.id.sms_set);
        assertTrue(push.isChecked());
        push.performClick();
        // The default of true means a missing key fails this assertion as well, so the click must
        // actually store false.
        assertFalse(SharedPreferencesUtil.getBoolean("RECEIVE_PUSH_MESSAGE_KEY", true));
        // The balance is changed on the server before the rows are opened, so the refresh at the
        // end must show it formatted: 99.0 gives "￥99.00".
        server.find("users", "id", "1").put("amount", 99.0);
        // Parallel to screens: row i must open screens[i], so both arrays need the same length
        // (11) and the same order. For example, l_bill opens TransactionActivity, while
        // transaction opens TransactionListActivity.
        int[] rows = {R.id.user_info, R.id.l_pwd, R.id.l_sms, R.id.l_order, R.id.l_order_address, R.id.l_car,
                R.id.l_sms_set, R.id.l_bill, R.id.l_feedback, R.id.transaction, R.id.l_license};
        Class<?>[] screens = {UserInfoActivity.class, ModifyPwdActivity.class, MessageListActivity.class,
                RecOrderTimeActivity.class, RecOrderAddressShowActivity.class, CarListActivity.class,
                RecOrderPushActivity.class, TransactionActivity.class, FeedbackActivity.class,
                TransactionListActivity.class, WebViewActivity.class};
        Intent opened = null;
        for (int i = 0; i < rows.length; i++) {
            p.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // screen its own click started. A row that starts nothing leaves null here and fails
            // on getComponent.
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        // opened still holds the last row's intent, the licence row, whose WebViewActivity must
        // receive which=about.
        assertEquals("about", opened.getStringExtra("which"));
        // After all rows have been opened, the bill marker has gone and the flag stored at the
        // start reads false.
        assertFalse(shown(p, R.id.bill) || SharedPreferencesUtil.getBoolean("RECEIVE_PUSH_MESSAGE_ACCOUNTS", true));
        // get_basic_info refreshes the page when it shows again.
        click(index, R.id.ll_home_page);
        // Leaving the settings tab and selecting it again makes the page show again, which is what
        // triggers the refresh.
        click(index, R.id.ll_settings);
        waitFor("new balance", () -> "￥99.00".equals(text(p, R.id.money)));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedShownAndStoredOnTheUser() throws Exception {
        IndexActivity index = login(TRAINER);
        View p = page(index);
        // The gallery answers the content Uri of the picture's MediaStore row.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The inserted MediaStore row supplies both the content Uri the gallery returns and,
        // through its DATA column, the file path the app must read.
        Uri row = index.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File picked;
        try (Cursor c = index.getContentResolver().query(row, null, null, null, null)) {
            c.moveToFirst();
            picked = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
        }
        // Writes a real 80x60 PNG at that path, so the crop screen has an image to load.
        picture(picked);
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) { // a cancelled pick does nothing
            // At the top of each round nothing may be queued. In the second round this proves that
            // the cancelled pick started no crop screen.
            assertNull(shadowOf(index).getNextStartedActivity());
            p.findViewById(R.id.avator).performClick();
            tap(sheet(), "从相册选择");
            // Answers the gallery intent the click just started with the given result code and the
            // MediaStore row as data.
            shadowOf(index).receiveResult(shadowOf(index).getNextStartedActivity(), result, new Intent().setData(row));
        }
        Intent crop = shadowOf(index).getNextStartedActivity();
        // The app must resolve the content Uri back to the file path before starting the cropper.
        assertEquals(picked.getAbsolutePath(), crop.getStringExtra("path"));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        tap(cropper.getWindow().getDecorView(), "确定");
        ShadowActivity cropped = shadowOf(cropper);
        assertEquals(Activity.RESULT_OK, cropped.getResultCode());
        File file = new File(cropped.getResultIntent().getStringExtra("path"));
        ImageView avatar = (ImageView) p.findViewById(R.id.avator);
        // The old drawable is kept so that waitFor can detect, by identity, that the avatar view
        // received a new one.
        Drawable before = avatar.getDrawable();
        shadowOf(index).receiveResult(crop, Activity.RESULT_OK, cropped.getResultIntent());
        Map<String, Object> user = server.find("users", "id", "1");
        // Both the server field and the avatar view must change. A non-empty avatorImg alone would
        // not show that the image was displayed.
        waitFor("avatar upload", () -> !"".equals(user.get("avatorImg")) && avatar.getDrawable() != before);
        File served = new File(index.getCacheDir(), "served");
        try (InputStream in = new URL(Constance.getImageUrl((String) user.get("avatorImg"))).openStream()) {
            Files.copy(in, served.toPath());
        }
        // Downloading the stored image and comparing it byte for byte shows that the cropped file
        // itself was uploaded, unchanged.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(served.toPath()));
    }

    @Test
    public void avatarFromTheCameraIsCroppedAndStoredOnTheUser() throws Exception {
        // Registered only in this test: calls to the media authority then reach MediaScanner,
        // which answers a fixed content Uri.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        IndexActivity index = login(TRAINER);
        page(index).findViewById(R.id.avator).performClick();
        tap(sheet(), "拍照");
        ShadowActivity.IntentForResult camera = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 0",
                camera.intent.getAction() + " " + (camera.requestCode & 0xffff)); // the fragment's code
        try (OutputStream out = new FileOutputStream(CameraUtils.capturePath)) { // the camera app's shot
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data Intent is null, so the path the crop intent carries has to come from
        // CameraUtils.capturePath.
        shadowOf(index).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(index).getNextStartedActivity();
        assertEquals(CameraUtils.capturePath, crop.getStringExtra("path"));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        tap(cropper.getWindow().getDecorView(), "确定");
        shadowOf(index).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        Map<String, Object> user = server.find("users", "id", "1");
        waitFor("avatar upload", () -> !"".equals(user.get("avatorImg")));
    }

    /** The media scanner Android asks to turn a camera's file Uri into a content Uri (the test host has none). */
    public static class MediaScanner extends ContentProvider {
        /**
         * Ignores method, arg and extras, and always answers EXTRA_STREAM set to row 1 of the
         * external images table.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM,
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return scanned;
        }
        public boolean onCreate() { return true; }
        /**
         * Every other operation is inert: queries, types and inserts give null, while deletes and
         * updates report 0 rows.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void profileIsEditedWithSheetsDatesAndCoursesThenSaved() {
        IndexActivity index = login(TRAINER);
        UserInfoActivity info = profile(page(index));
        // The user's stored course ids 1,2,4 are shown as names joined by commas.
        assertEquals("倒车入库,侧方停车,城市道路驾驶", text(info, R.id.course_good));
        assertFalse(info.findViewById(R.id.last_name).isEnabled() || info.findViewById(R.id.validate).isEnabled());
        // An existing profile asks for confirmation in a "警告" dialog before the fields unlock.
        click(info, R.id.iv_right);
        assertEquals("警告", shadowOf(dialog()).getTitle());
        confirm(dialog());
        assertTrue(info.findViewById(R.id.last_name).isEnabled());
        click(info, R.id.train_school);
        tap(sheet(), "东方时尚驾校");
        click(info, R.id.pay_bank_tag);
        tap(sheet(), "中国银行");
        click(info, R.id.teach_car_type);
        tap(sheet(), "C2");
        click(info, R.id.validate);
        // Next year always lies after today, so the validity date is accepted. The wheels are
        // year, month and day, in that order.
        pick(Calendar.getInstance().get(Calendar.YEAR) + 1, 3, 15);
        click(info, R.id.train_time);
        // Month wheel values are 1-based: 2012, 5, 20 shows as "2012-05-20" below.
        pick(2012, 5, 20);
        click(info, R.id.course_ll);
        Intent pickCourses = shadowOf(info).getNextStartedActivity();
        assertEquals("1,2,4", pickCourses.getStringExtra("keys"));
        GoodCourseActivity courses = Robolectric.buildActivity(GoodCourseActivity.class, pickCourses).setup().get();
        ListView list = (ListView) courses.findViewById(R.id.lv_homeinfo);
        waitFor("courses", () -> list.getAdapter().getCount() == 5);
        // Positions 0 to 4 hold ids 1 to 5. Clicking toggles each item: position 0 drops id 1, and
        // position 4 adds id 5, turning 1,2,4 into 2,4,5.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(4);
        click(courses, R.id.iv_right);
        shadowOf(info).receiveResult(pickCourses, Activity.RESULT_OK, shadowOf(courses).getResultIntent());
        assertEquals("侧方停车,城市道路驾驶,夜间驾驶", text(info, R.id.course_good));
        click(info, R.id.iv_right);
        Map<String, Object> user = server.find("users", "id", "1");
        // Saving sets status 2 on the server. The school is stored as its id, and payBank is the
        // chosen bank type followed by the branch text.
        waitFor("saved profile", () -> "2".equals(user.get("status")));
        assertEquals("2 中国银行工商银行中关村支行 C2 2,4,5", user.get("trainSchool") + " " + user.get("payBank") + " "
                + user.get("teachCarType") + " " + user.get("goodCourse"));
        // The locally stored login user is updated as well, and its date must match the
        // millisecond value the server holds.
        waitFor("stored user", () -> "2,4,5".equals(MyApplication.getLoginUser().getGoodCourse()));
        assertEquals("2012-05-20", text(info, R.id.train_time));
        assertEquals(MyApplication.getLoginUser().getTeachCddate().getTime(), user.get("teachCddate"));
        assertEquals("审核中", MyApplication.getLoginUser().getStatusDesc());
        assertFalse(info.findViewById(R.id.last_name).isEnabled());

        // Opened again, the bank type stands in its own row, so saving the same type keeps the bank as it was.
        UserInfoActivity again = profile(page(index));
        click(again, R.id.iv_right);
        confirm(dialog());
        click(again, R.id.pay_bank_tag);
        tap(sheet(), "中国银行");
        // Removing the field lets waitFor detect a fresh save instead of the value left by the
        // first save.
        user.remove("payBank");
        click(again, R.id.iv_right);
        waitFor("saved again", () -> user.get("payBank") != null);
        assertEquals("中国银行工商银行中关村支行", user.get("payBank"));
    }

    @Test
    public void coursePickerPreselectsOnlyTheChosenIds() {
        // Copying course 5 into a new map keeps row 5 unchanged when the copy gets id 15.
        server.insert("courses", new HashMap<String, Object>(server.find("courses", "id", "5"))).put("id", "15");
        // Id 15 contains the digits of ids 1 and 5. The result must be exactly "2,15", so
        // preselection has to match whole ids.
        server.find("users", "id", "1").put("goodCourse", "2,15");
        UserInfoActivity info = profile(page(login(TRAINER)));
        click(info, R.id.course_ll);
        GoodCourseActivity courses = Robolectric.buildActivity(GoodCourseActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitFor("courses", () -> ((ListView) courses.findViewById(R.id.lv_homeinfo)).getAdapter().getCount() == 6);
        click(courses, R.id.iv_right);
        assertEquals("2,15", Course.getCourseId((List<Course>) shadowOf(courses).getResultIntent().getSerializableExtra("course")));
    }

    @Test
    public void newUserSeesRedDotsAndProfileChecksStopTheSaveInTheirOrder() {
        IndexActivity index = login(NEW_TRAINER);
        click(index, R.id.ll_settings);
        View p = page(index);
        // A new user gets the red markers on rows 0, 2, 3 and 4 of the page.
        assertTrue(shown(p, R.id.red_0) && shown(p, R.id.red_2) && shown(p, R.id.red_3) && shown(p, R.id.red_4));
        UserInfoActivity info = profile(p);
        click(info, R.id.iv_right); // a new profile opens for editing without the warning
        assertTrue(info.findViewById(R.id.last_name).isEnabled());
        // With everything empty, the save stops at the first check. The saves that follow each add
        // one valid field, so every message shows the order in which the checks run.
        save(info, "必输项不能为空");
        click(info, R.id.teach_car_type);
        tap(sheet(), "C1");
        click(info, R.id.train_time);
        pick(Calendar.getInstance().get(Calendar.YEAR) + 1, 1, 1);
        // A licence date in the future is refused as soon as it is picked, not when saving.
        assertEquals("驾照领取时间不能晚于今天", toast());
        click(info, R.id.train_time);
        pick(2010, 1, 1);
        click(info, R.id.validate);
        pick(2010, 1, 1);
        assertEquals("有效期必须晚于今天", toast());
        type(info, R.id.last_name, "王");
        type(info, R.id.pay_bank, "中关村支行");
        type(info, R.id.pay_account, "622202020011223");
        // A 15-digit account number is refused and the 16-digit one below passes.
        save(info, "请录入正确的银行卡号");
        type(info, R.id.pay_account, "6222020200112233");
        type(info, R.id.teach_id, "12345");
        save(info, "请录入正确的教练证号");
        type(info, R.id.teach_id, "12345a");
        save(info, "请录入正确的教练证号");
        // Six digits pass where five digits, or a letter, were refused.
        type(info, R.id.teach_id, "610123");
        save(info, "姓名不能为空哦");
        type(info, R.id.first_name, "小明");
        // The payee name is built from the surname followed by the given name.
        assertEquals("王小明", text(info, R.id.pay_name));
        save(info, "身份证号不能为空");
        type(info, R.id.train_id, "110105194912310021"); // the ID number follows the licence number
        save(info, "身份证输入错误，校验失败,请检查！");
        // A lowercase check character passes the ID check. The next failure is the licence number,
        // which still holds the value the ID check refused.
        type(info, R.id.china_id, "11010519491231002x");
        save(info, "驾驶证号输入错误，校验失败,请检查！");
        type(info, R.id.train_id, "");
        type(info, R.id.china_id, "11010519491231002X");
        save(info, "驾驶证号不能为空");
        type(info, R.id.train_id, "11010519491231002X");
        save(info, "擅长科目不能为空");
        settle();
        // None of the refused saves reached the server, so user 2 keeps status 1.
        assertEquals("1", server.find("users", "id", "2").get("status"));
    }

    /**
     * Saves and expects this exact toast, so each call checks one step of the validation order.
     */
    private static void save(Activity a, String message) {
        click(a, R.id.iv_right);
        assertEquals(message, toast());
    }

    @Test
    public void orderTakingTimeLoadsTheCheckedPeriodsAndSavesTheNewOnes() {
        RecOrderTimeActivity time = open(R.id.l_order, RecOrderTimeActivity.class);
        CheckBox morning = (CheckBox) time.findViewById(R.id.morning);
        CheckBox afternoon = (CheckBox) time.findViewById(R.id.afternoon);
        // Both periods come checked from the server rows, and the boxes stay locked until edit
        // mode starts.
        waitFor("periods", () -> morning.isChecked() && afternoon.isChecked());
        assertFalse(morning.isEnabled());
        click(time, R.id.iv_right);
        assertEquals("保存", text(time, R.id.iv_right));
        afternoon.performClick();
        click(time, R.id.night);
        click(time, R.id.ll_2);
        // shown takes a View, so the activity's content root is used as the search root.
        assertTrue(shown(time.findViewById(android.R.id.content), R.id.nowork_ll));
        click(time, R.id.n_night);
        click(time, R.id.iv_right);
        waitFor("saved", () -> "操作成功".equals(toast()));
        // Only trainer 1's rows are kept, each reduced to workType:timeType and then sorted, so
        // the server's storage order does not matter. Three rows remain and the unchecked
        // afternoon is gone.
        assertEquals("[1:1, 1:4, 2:4]", server.table("trainerTimes").stream().filter(r -> "1".equals(r.get("trainerId")))
                .map(r -> r.get("workType") + ":" + r.get("timeType")).sorted().collect(Collectors.toList()).toString());
        assertFalse(morning.isEnabled());
        // After a successful save the screen leaves edit mode and the button reads 修改 again.
        assertEquals("修改", text(time, R.id.iv_right));
    }

    @Test
    public void pushWindowIsPickedInOrderAndStored() {
        RecOrderPushActivity push = open(R.id.l_sms_set, RecOrderPushActivity.class);
        // Both wheels are hour then minute. An unset window shows the whole day.
        assertEquals("00:00-23:59", text(push, R.id.time_start) + "-" + text(push, R.id.time_end));
        click(push, R.id.time_end);
        pick(20, 30);
        click(push, R.id.time_start);
        pick(21, 0);
        // A start later than the stored end is refused with a toast, and the earlier end stays.
        assertEquals("开始时间不能晚于结束时间", toast());
        click(push, R.id.time_start);
        pick(8, 15);
        click(push, R.id.time_end);
        pick(8, 0);
        assertEquals("结束时间不能早于开始时间", toast());
        // A fresh screen must show only the accepted values, so the refused ones were never
        // stored.
        push = Robolectric.buildActivity(RecOrderPushActivity.class).setup().get();
        assertEquals("08:15-20:30", text(push, R.id.time_start) + "-" + text(push, R.id.time_end));
    }

    @Test
    public void feedbackNeedsTitleAndTextThenIsSentAndTheScreenCloses() {
        FeedbackActivity feedback = open(R.id.l_feedback, FeedbackActivity.class);
        assertEquals("反馈", text(feedback, R.id.tv_ac_title));
        // The title is checked before the content, each with its own toast.
        click(feedback, R.id.feedback_submit_button);
        assertEquals("请输入反馈标题", toast());
        type(feedback, R.id.feedback_title, "建议");
        click(feedback, R.id.feedback_submit_button);
        assertEquals("请输入反馈内容", toast());
        type(feedback, R.id.feedback_content, "希望增加夜间时段");
        click(feedback, R.id.feedback_submit_button);
        waitFor("closed", feedback::isFinishing);
        assertEquals("感谢您的反馈", toast());
        Map<String, Object> row = server.find("feedbacks", "title", "建议");
        // The row carries the logged-in trainer's id, 1.
        assertEquals("1:希望增加夜间时段", row.get("userId") + ":" + row.get("message"));
    }

    @Test
    public void titleBarSharesTheAppLinkAndDialsTheServiceNumber() {
        IndexActivity index = login(TRAINER);
        click(index, R.id.iv_left);
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps an ACTION_SEND whose text ends with the app's package parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("pkgname=com.talbetia.xmxc.teacher"));
        click(index, R.id.iv_right);
        Intent dial = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:5550100", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void weChatCallbackScreenOpensAndCloses() {
        // The callback screen finishes during its own setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    /** Logs in and opens a screen from its row on the settings page. */
    private <T extends Activity> T open(int row, Class<T> type) {
        // Works without selecting the settings tab first, because the page's view already exists
        // right after login.
        page(login(TRAINER)).findViewById(row).performClick();
        return next(type);
    }

    private static UserInfoActivity profile(View page) {
        page.findViewById(R.id.user_info).performClick();
        return next(UserInfoActivity.class);
    }

    private static View sheet() {
        // The most recently shown dialog is used. If no dialog was shown, getLatestDialog gives
        // null and this throws.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Sets the wheels of the open time picker in order and confirms. */
    private static void pick(int... values) {
        // Uses the most recent popup window, whose root's second child holds the wheels. Wheels
        // beyond the given values keep their current value.
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup wheels = (ViewGroup) ((ViewGroup) root).getChildAt(1);
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        tap(root, "确定");
    }

    private static void picture(File file) throws IOException {
        // The mkdirs result is not checked. A missing folder then shows up as a failure in
        // FileOutputStream.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the view under root that shows the text. */
    private static void tap(View root, String label) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the label, ignoring case, so the first
        // match may be a longer text.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(label, found.isEmpty());
        found.get(0).performClick();
        // Running the main looper's queued work lets whatever the click posted, such as dismissing
        // a sheet, finish before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
