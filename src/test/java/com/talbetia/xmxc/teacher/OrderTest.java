/*
 * Drives the trainer app's order screens through Robolectric against the `server` field from
 * AppTestCase. Each test edits server rows (status, start time, trainer), logs in, walks the tab
 * bar and lists, and then checks both what the screens show and what the server rows hold
 * afterwards. Loading is asynchronous, so tests wait with waitFor or settle before reading views.
 * The helper push builds BOrderEntity objects from server rows and broadcasts them the way a push
 * would arrive. The helper open stores the logged-in activity in `index`, which the cancel test
 * reuses to reach the order list again.
 */
package com.talbetia.xmxc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sjz.framework.MyApplication;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.talbetia.xmxc.teacher.activity.IndexActivity;
import com.talbetia.xmxc.teacher.activity.OrderComplaint;
import com.talbetia.xmxc.teacher.activity.OrderDetailActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailCancelRunActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailFinishActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailReceiveActivity;
import com.talbetia.xmxc.teacher.activity.OrderEvaluate;
import com.talbetia.xmxc.teacher.bean.BOrderEntity;
import com.talbetia.xmxc.teacher.fragment.HomePageFragment;
import com.talbetia.xmxc.teacher.fragment.OrderListFragment;
import com.talbetia.xmxc.teacher.service.GpsService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import xmxc.server.XmxcServer;

public class OrderTest extends AppTestCase {

    /**
     * Milliseconds in a minute; startIn and the alarm check multiply minute counts by it.
     */
    private static final long MIN = 60000;
    /**
     * Set only by open. Other tests keep their own local IndexActivity.
     */
    private IndexActivity index;

    /**
     * Returns the server's row for the order id. Tests put values into the returned map to change
     * the order before the app asks for it, and read it afterwards to see what the app sent.
     */
    private Map<String, Object> row(String id) {
        return server.find("orders", "id", id);
    }

    /** Moves the order's start relative to now. */
    private void startIn(String id, long minutes) {
        // Both start fields get the same offset. For minutes = 30 the start is now + 1,800,000 ms;
        // a negative value such as -150 puts the start two and a half hours in the past.
        row(id).put("startTime", System.currentTimeMillis() + minutes * MIN);
        row(id).put("orderStartTime", System.currentTimeMillis() + minutes * MIN);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first attached fragment of the type. The caller must click the matching bottom
     * tab first, or the fragment does not exist yet and the AssertionError names the missing type.
     */
    private static <T extends Fragment> T page(IndexActivity index, Class<T> type) {
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static ListView list(Fragment f) {
        // The order list page and the home page both hold their list under this id, so one helper
        // serves both.
        return f.getView().findViewById(R.id.lv_homeinfo);
    }

    /** Taps the row whose order has the licence, once the list shows it. */
    private static <T> T tap(ListView lv, String licence, Class<T> screen) {
        // Waits because the list fills asynchronously, then looks the row up again in case
        // positions moved. The result is whatever screen next reports for the class, cast without
        // a check.
        waitFor(licence, () -> row(lv, licence) >= 0);
        lv.performItemClick(null, row(lv, licence), 0);
        return (T) next((Class) screen);
    }

    /**
     * Scans linearly by licence and returns -1 when absent; one test relies on -1 to show that a
     * taken order was removed.
     */
    private static int row(ListView lv, String licence) {
        for (int i = 0; i < lv.getCount(); i++) {
            if (licence.equals(((BOrderEntity) lv.getItemAtPosition(i)).getOrderLicence())) {
                return i;
            }
        }
        return -1;
    }

    /** Logs in, opens the orders page and its tab, taps the order. */
    private <T> T open(int tab, String licence, Class<T> screen) {
        // The order matters: log in, switch to the orders page so its fragment exists, pick the
        // status tab, then tap the row.
        index = login(TRAINER);
        click(index, R.id.ll_info_manager);
        OrderListFragment f = page(index, OrderListFragment.class);
        f.getView().findViewById(tab).performClick();
        return tap(list(f), licence, screen);
    }

    /** The pushed orders reach the home page's list, which is then shown. */
    private ListView push(IndexActivity index, String... ids) throws Exception {
        ArrayList<BOrderEntity> orders = new ArrayList<>();
        for (String id : ids) {
            // Round-trips the server row through the server's JSON mapper and the app's JSON
            // parser, so the pushed entity carries the same fields the app would get from the
            // server.
            orders.add((BOrderEntity) Handler_Json.JsonToBean(BOrderEntity.class, XmxcServer.JSON.writeValueAsString(row(id))));
        }
        // The broadcast is sent first, then the home tab and its info list are opened, and settle
        // runs before the list is returned.
        index.sendBroadcast(new Intent("com.talbetia.xmxc.teacher.PUSH_MESSAGE_2").putExtra("push_message", orders));
        click(index, R.id.ll_home_page);
        HomePageFragment home = page(index, HomePageFragment.class);
        home.getView().findViewById(R.id.infoList).performClick();
        settle();
        return list(home);
    }

    /** Scrolls the list to an end and pulls on from there. */
    private static void pull(ListView lv, int dy) {
        // A negative dy starts at the last row and drags upward, which pages in more orders. A
        // positive dy starts at the first row and drags downward, which reloads.
        lv.setSelection(dy < 0 ? lv.getCount() - 1 : 0);
        settle();
        View v = (View) lv.getParent();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten MOVE steps of dy/10 each. For dy = -400 the finger goes from y 200 to 160, 120
            // and on to -200, where UP is sent.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }

    private static void pick(int course, int hours, int result) {
        // The popup's child 1 holds three NumberPickers, set in order to course, hours and result.
        // Clicking the third child of child 0 accepts the values.
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup wheels = (ViewGroup) root.getChildAt(1);
        int[] v = {course, hours, result};
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(v[i]);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
    }

    @Test
    public void orderListFiltersByTabPagesByLastIdAndOpensTheStatusScreen() {
        // Twenty copies of order 6, licensed XP0 to XP19, fill the first page on their own.
        for (int i = 0; i < 20; i++) {
            Map<String, Object> copy = new HashMap<>(row("6"));
            copy.put("orderLicence", "XP" + i);
            server.insert("orders", copy);
        }
        IndexActivity index = login(TRAINER);
        click(index, R.id.ll_info_manager);
        OrderListFragment f = page(index, OrderListFragment.class);
        ListView lv = list(f);
        waitFor("first page", () -> lv.getCount() == 20);
        // Pulling up from the bottom adds the next page: 20 rows become 26, and the last row is
        // XM2026120003.
        pull(lv, -400);
        waitFor("next page", () -> lv.getCount() == 26);
        assertEquals("XM2026120003", ((BOrderEntity) lv.getItemAtPosition(25)).getOrderLicence());
        // Pulling down reloads only the first page, so the count drops back to 20.
        pull(lv, 400);
        waitFor("reload", () -> lv.getCount() == 20);

        int[] tabs = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4};
        // These are the expected first licences for tabs ll_1 to ll_4. XP19, the last copy
        // inserted, heads tab ll_3.
        String[] first = {"XM2026120004", "XM2026120007", "XP19", "XM2026120008"};
        for (int i = 0; i < 4; i++) {
            View tab = f.getView().findViewById(tabs[i]);
            tab.performClick();
            String licence = first[i];
            waitFor(licence, () -> lv.getCount() > 0 && licence.equals(((BOrderEntity) lv.getItemAtPosition(0)).getOrderLicence()));
            ImageView icon = (ImageView) ((ViewGroup) tab).getChildAt(0);
            // The selected tab's icon must be the drawable named by the icon's tag plus "_on".
            assertEquals(index.getResources().getIdentifier(icon.getTag() + "_on", "drawable", index.getPackageName()),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // After the loop tab ll_4 is selected and lists one order, and ll_0's icon has gone back
        // to tab_a_off.
        assertEquals(1, lv.getCount());
        ImageView first0 = (ImageView) ((ViewGroup) f.getView().findViewById(R.id.ll_0)).getChildAt(0);
        assertEquals(R.drawable.tab_a_off, shadowOf(first0.getDrawable()).getCreatedFromResId());
        // Each status opens its own screen. ll_4's order opens OrderDetailActivity, while ll_1
        // holds both an order to finish and one to cancel or start.
        tap(lv, "XM2026120008", OrderDetailActivity.class);
        f.getView().findViewById(R.id.ll_1).performClick();
        tap(lv, "XM2026120004", OrderDetailFinishActivity.class);
        tap(lv, "XM2026120003", OrderDetailCancelRunActivity.class);
    }

    @Test
    public void grabFromThePushedOrderStartsGpsWhenItBeginsWithinTheHour() throws Exception {
        // Order 1 starts in 30 minutes, inside the hour, so grabbing it should start GpsService
        // right away.
        startIn("1", 30);
        ListView home = push(login(TRAINER), "1", "2");
        // The list row and the detail screen both show the masked phone number.
        assertEquals("139****0012", text(home.getAdapter().getView(0, null, home), R.id.phone));
        OrderDetailReceiveActivity a = tap(home, "XM2026120001", OrderDetailReceiveActivity.class);
        assertEquals("139****0012", text(a, R.id.tv_order_detail_phone));
        // Before the order is grabbed, tapping the phone shows a tip instead of dialling.
        click(a, R.id.tv_order_detail_phone);
        assertEquals(a.getString(R.string.phone_call_tip), toast());
        // Clearing started services makes the next started service the one launched by the grab.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        click(a, R.id.receive_order_now);
        waitFor("grab", () -> "抢单成功".equals(toast()));
        assertFalse(a.findViewById(R.id.receive_order_now).isEnabled());
        assertEquals("等待开始", text(a, R.id.tv_order_detail_status));
        // Only order 2 is left in the static pushed-order list.
        assertEquals(1, HomePageFragment.pushOrderDataList.size());
        // The grab is confirmed on the server, where the row's status is now "3".
        assertEquals("3", row("1").get("orderStatus"));
        Intent gps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GpsService.class.getName(), gps.getComponent().getClassName());
        assertEquals("XM2026120001", gps.getStringExtra("orderNo"));
    }

    @Test
    public void grabOfATakenOrderShowsTheServersMessageAndALaterOrderSetsItsAlarm() throws Exception {
        // Order 2 starts in 180 minutes, beyond the hour, so grabbing it should set an alarm
        // rather than start GPS.
        startIn("2", 180);
        ListView home = push(login(TRAINER), "1", "2");
        // The server now shows order 1 as taken by trainer 9, before the row's status button is
        // tapped.
        row("1").put("trainerId", "9");
        row("1").put("orderStatus", "3");
        home.getAdapter().getView(0, null, home).findViewById(R.id.status).performClick();
        waitFor("taken", () -> "该订单已被抢".equals(toast()));
        // The taken order is removed from the home list.
        assertEquals(-1, row(home, "XM2026120001"));

        OrderDetailReceiveActivity a = tap(home, "XM2026120002", OrderDetailReceiveActivity.class);
        click(a, R.id.receive_order_now);
        waitFor("grab", () -> "抢单成功".equals(toast()));
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // The expected trigger is startTime plus the stored orderStartHours value times one
        // minute. With the default 60 that is startTime + 3,600,000 ms.
        long at = (Long) row("2").get("startTime") + SharedPreferencesUtil.getLong("orderStartHours", 60) * MIN;
        assertEquals(at, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void grabNeedsAnApprovedTrainerWhoIsNotLoggedOff() throws Exception {
        // Marks user 1 as logged off, so grabbing is refused with a toast.
        server.find("users", "id", "1").put("logoutStatus", "2");
        ListView home = push(login(TRAINER), "1");
        click(tap(home, "XM2026120001", OrderDetailReceiveActivity.class), R.id.receive_order_now);
        assertEquals("已经注销，不能抢单", toast());
        // Clears the session before logging in as the unapproved trainer.
        MyApplication.getApplication().cleanUser();
        home = push(login(NEW_TRAINER), "1");
        // The refusal comes both from the list row's button and from the detail screen.
        home.getAdapter().getView(0, null, home).findViewById(R.id.status).performClick();
        assertEquals("完善个人信息并审核通过后才能抢单", toast());
        click(tap(home, "XM2026120001", OrderDetailReceiveActivity.class), R.id.receive_order_now);
        assertEquals("完善个人信息并审核通过后才能抢单", toast());
        settle();
        // After settling, the order still has status "2", so neither refused attempt changed it on
        // the server.
        assertEquals("2", row("1").get("orderStatus"));
    }

    @Test
    public void cancelNeedsAReasonAndAConfirmationAndStartRunsTheOrder() {
        // A copy of order 3 under another licence stays in tab ll_1 after order 3 is cancelled, so
        // it can be started.
        Map<String, Object> copy = new HashMap<>(row("3"));
        copy.put("orderLicence", "XM2026120009");
        server.insert("orders", copy);
        OrderDetailCancelRunActivity a = open(R.id.ll_1, "XM2026120003", OrderDetailCancelRunActivity.class);
        // Waits for the detail screen to load.
        waitFor("level", () -> "初级".equals(text(a, R.id.od_tv_level)));
        assertEquals("13900000013", text(a, R.id.tv_order_detail_phone));
        click(a, R.id.tv_order_detail_phone);
        // Unlike the receive screen, this screen dials the full number through a tel: URI.
        assertEquals("tel:13900000013", shadowOf(a).getNextStartedActivity().getDataString());
        // Cancelling without a reason only shows a toast. With a reason, a confirmation dialog
        // must be accepted before the request goes out.
        click(a, R.id.od_btn_cancel_order);
        assertEquals(a.getString(R.string.tip_order_cancel_reason), toast());
        type(a, R.id.cancel_reason, "车辆故障");
        click(a, R.id.od_btn_cancel_order);
        confirm(dialog());
        waitFor("cancel", () -> a.isFinishing());
        // The cancelled row has status "7" and keeps the typed reason.
        assertEquals("7", row("3").get("orderStatus"));
        assertEquals("车辆故障", row("3").get("cancelReason"));

        // Reuses the index activity stored by open to return to the order list.
        OrderDetailCancelRunActivity b = tap(list(page(index, OrderListFragment.class)), "XM2026120009", OrderDetailCancelRunActivity.class);
        click(b, R.id.od_btn_start_order);
        waitFor("start", () -> b.isFinishing());
        assertEquals("4", server.find("orders", "orderLicence", "XM2026120009").get("orderStatus"));
        // Starting the order sets status "4" and records its licence as the current servicing
        // order in preferences.
        assertEquals("XM2026120009", SharedPreferencesUtil.getString("CURRENT_SERVICING_ORDERID", null));
    }

    @Test
    public void finishSendsTheCourseResultsAndKmAndStopsGps() {
        // The order started 150 minutes ago, over two hours, so finishing it should not ask about
        // a short service.
        startIn("4", -150);
        OrderDetailFinishActivity a = open(R.id.ll_1, "XM2026120004", OrderDetailFinishActivity.class);
        // Reports a running GpsService so that finishing has a service to stop.
        ActivityManager.RunningServiceInfo gps = new ActivityManager.RunningServiceInfo();
        gps.service = new ComponentName(a, GpsService.class);
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(gps));
        click(a, R.id.add);
        // Adds a single course record. The saved courseComment is expected to hold the result and
        // a duration of 2 for these wheel positions.
        pick(1, 1, 2);
        type(a, R.id.end_km, "1250");
        click(a, R.id.order_finish);
        waitFor("finish", () -> a.isFinishing());
        assertEquals("订单已完成", toast());
        assertEquals("5", row("4").get("orderStatus"));
        // The end km typed as text is stored as the number 1250.
        assertEquals(1250, row("4").get("orderKmEnd"));
        assertTrue(String.valueOf(row("4").get("courseComment")).contains("\"resultType\":\"熟练掌握\",\"duration\":2"));
        // After finishing, money record 8 points at order 4.
        assertEquals("4", server.find("moneyRecords", "id", "8").get("orderId"));
        assertNull(SharedPreferencesUtil.getString("CURRENT_SERVICING_ORDERID", null));
        assertEquals(GpsService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void finishChecksKmResultsNamesAndHoursAndAsksWhenTheServiceWasShort() {
        // The order started only 10 minutes ago, so finishing it should trigger the short-service
        // question.
        startIn("4", -10);
        OrderDetailFinishActivity a = open(R.id.ll_1, "XM2026120004", OrderDetailFinishActivity.class);
        ListView results = a.findViewById(R.id.listView);
        // The checks fire in this order: end km, at least one course, at most three records,
        // distinct course names, total hours.
        click(a, R.id.order_finish);
        assertEquals(a.getString(R.string.tip_end_km_none), toast());
        type(a, R.id.end_km, "1250");
        click(a, R.id.order_finish);
        assertEquals(a.getString(R.string.tip_course_name_add), toast());
        // The three records all use course 0, which fails the distinct-name check.
        for (int i = 0; i < 3; i++) {
            click(a, R.id.add);
            pick(0, 0, i);
        }
        click(a, R.id.add);
        assertEquals("最多只能添加三条记录", toast());
        click(a, R.id.order_finish);
        assertEquals(a.getString(R.string.tip_course_name_same), toast());
        // Moving rows 1 and 2 to courses 1 and 2 clears the name check, but the hours of the three
        // records together fail.
        results.performItemClick(null, 1, 0);
        pick(1, 0, 1);
        results.performItemClick(null, 2, 0);
        pick(2, 0, 2);
        click(a, R.id.order_finish);
        assertEquals(a.getString(R.string.tip_course_time_over), toast());
        // Long-pressing the third record and confirming removes it, which leaves two records.
        results.getOnItemLongClickListener().onItemLongClick(results, null, 2, 0);
        confirm(dialog());
        assertEquals(2, results.getCount());
        click(a, R.id.order_finish);
        waitFor("short service", () -> String.valueOf(shadowOf(dialog()).getMessage()).startsWith("服务时间不足2小时"));
        confirm(dialog());
        waitFor("finish", () -> a.isFinishing());
        assertEquals("5", row("4").get("orderStatus"));
    }

    /**
     * Opens finished order 6 from tab ll_3 and waits until its single course result has loaded.
     */
    private OrderDetailActivity finished() {
        OrderDetailActivity a = open(R.id.ll_3, "XM2026120006", OrderDetailActivity.class);
        waitFor("results", () -> ((ListView) a.findViewById(R.id.listView)).getCount() == 1);
        return a;
    }

    @Test
    public void finishedOrderShowsResultsKmAndItsEvaluationAndComplaintLinks() {
        OrderDetailActivity a = finished();
        View row = ((ListView) a.findViewById(R.id.listView)).getAdapter().getView(0, null, null);
        assertEquals("城市道路驾驶 基本掌握 3小时", text(row, R.id.name) + " " + text(row, R.id.status) + " " + text(row, R.id.time));
        assertEquals("960", text(a, R.id.od_tv_actual_km));
        assertTrue(a.findViewById(R.id.od_tv_view_comment).isShown());
        assertTrue(a.findViewById(R.id.od_tv_view_complaint).isShown());
    }

    @Test
    public void evaluationShowsRatingRowsAndColouredTags() {
        click(finished(), R.id.od_tv_view_comment);
        OrderEvaluate e = next(OrderEvaluate.class);
        ViewGroup tags = e.findViewById(R.id.tags);
        waitFor("tags", () -> tags.getChildCount() == 2);
        TextView tag = tags.getChildAt(1).findViewById(R.id.tag);
        assertEquals("迟到", tag.getText().toString());
        // The second tag, which reads 迟到, has a solid 0xFFF44336 background.
        assertEquals(0xFFF44336, ((ColorDrawable) tag.getBackground()).getColor());
        ListView rows = e.findViewById(R.id.listView);
        assertEquals(3, rows.getCount());
        assertEquals("服务态度", text(rows.getAdapter().getView(0, null, rows), R.id.name));
    }

    @Test
    public void complaintShowsItsStatusTimeTextAndResult() {
        OrderDetailActivity order = finished();
        click(order, R.id.od_tv_view_complaint);
        OrderComplaint c = next(OrderComplaint.class);
        waitFor("complaint", () -> "已处理".equals(text(c, R.id.status)));
        assertEquals("2026-11-21 10:15:00", text(c, R.id.time));
        assertEquals("教练迟到了二十分钟", text(c, R.id.content));
        assertEquals("已核实，已对教练进行提醒", text(c, R.id.result));

        // Once order 6 belongs to trainer 9, the complaint request fails, so the screen closes and
        // shows a failure toast.
        row("6").put("trainerId", "9");
        click(order, R.id.od_tv_view_complaint);
        OrderComplaint failed = next(OrderComplaint.class);
        waitFor("failure", () -> failed.isFinishing());
        assertEquals("获取失败,请稍后重试", toast());
    }

    @Test
    public void orderStatusFollowsOrderStatusThenStatusByOrdinal() {
        // With neither field set the result is NONE. Status alone gives CANCEL for "7",
        // orderStatus takes precedence once set, and an unmatched "12" gives NONE.
        BOrderEntity o = new BOrderEntity();
        assertEquals(BOrderEntity.OrderStatus.NONE, BOrderEntity.OrderStatus.convert(o));
        o.setStatus("7");
        assertEquals(BOrderEntity.OrderStatus.CANCEL, BOrderEntity.OrderStatus.convert(o));
        o.setOrderStatus("4");
        assertEquals(BOrderEntity.OrderStatus.RUN, BOrderEntity.OrderStatus.convert(o));
        o.setOrderStatus("12");
        assertEquals(BOrderEntity.OrderStatus.NONE, BOrderEntity.OrderStatus.convert(o));
    }
}
