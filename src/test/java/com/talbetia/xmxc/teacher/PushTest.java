/*
 * Checks how the app reacts to JPush custom messages. The helper push builds the broadcast JPush
 * would deliver, with an extras JSON of title, send time, message type and data, and then idles
 * the main looper so the receiver has run before the next assertion. The message type selects the
 * reaction. Tests then check its effects: MessageInfo rows saved in the xUtils database, system
 * notifications, the static pushed-order list, preferences, logout, and the alarm and service
 * chain that reports a GPS position for an order.
 */
package com.talbetia.xmxc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.sjz.framework.MyApplication;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.talbetia.xmxc.teacher.activity.IndexActivity;
import com.talbetia.xmxc.teacher.activity.LoginActivity;
import com.talbetia.xmxc.teacher.activity.MessageListActivity;
import com.talbetia.xmxc.teacher.activity.SplashActivity;
import com.talbetia.xmxc.teacher.activity.TransactionActivity;
import com.talbetia.xmxc.teacher.bean.BOrderEntity;
import com.talbetia.xmxc.teacher.bean.MessageInfo;
import com.talbetia.xmxc.teacher.fragment.HomePageFragment;
import com.talbetia.xmxc.teacher.service.GpsService;
import com.talbetia.xmxc.teacher.service.OrderLocationService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;
import xmxc.server.XmxcServer;

public class PushTest extends AppTestCase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What JPush hands the app: the message text and the extras JSON; sent secondsAgo before now. */
    private static void push(int type, String title, String text, String data, int secondsAgo) throws Exception {
        JSONObject extra = new JSONObject();
        extra.put("MESSAGE_TITLE", title);
        // SEND_TIME is formatted in the default time zone. secondsAgo = 120 stamps it two minutes
        // before now, which sets the message's place in the newest-first list.
        extra.put("SEND_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - secondsAgo * 1000L)));
        extra.put("MESSAGE_TYPE", type);
        extra.put("DATA", data);
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, text);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
        app().sendBroadcast(intent);
        // Runs the pending main-thread work so the receiver's effects are visible right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void push(int type, String title) throws Exception {
        // Short form: the text is the title plus a fixed suffix, the data is empty and the message
        // is sent now.
        push(type, title, title + "的内容", "{}", 0);
    }

    private static List<MessageInfo> saved() {
        // Reads every saved message, whichever user it belongs to.
        return DbUtils.create(app()).findAll(MessageInfo.class);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The day-bound rules (push window up to 23:59, "today's" orders) need the clock away from midnight. */
    private static void awayFromMidnight() throws InterruptedException {
        // With m minutes past midnight, (m + 3) % 1440 < 6 holds from 23:57 to 00:02. For example,
        // 23:58 gives 1441 % 1440 = 1, so the loop sleeps a second and reads the clock again,
        // while 00:03 gives 6 and the loop ends.
        for (Calendar c = Calendar.getInstance(); (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 3) % 1440 < 6;
                c = Calendar.getInstance()) {
            Thread.sleep(1000);
        }
    }

    @Test
    public void messageCentreListsThisUsersMessagesNewestFirst() throws Exception {
        // This message belongs to another phone number. It must stay out of this user's list and
        // survive clear-all.
        MessageInfo other = new MessageInfo();
        other.title = "别人的";
        other.userTel = "13900000000";
        other.sendTime = new Date();
        other.isRead = 0;
        DbUtils.create(app()).save(other);
        IndexActivity index = login(TRAINER);
        // Two messages arrive before the centre opens, sent 120 and 60 seconds ago.
        push(1, "旧消息", "旧的内容", "{}", 120);
        push(0, "公告", "公告的内容", "{}", 60);
        click(index, R.id.ll_settings);
        settle();
        click(index, R.id.l_sms);
        MessageListActivity centre = next(MessageListActivity.class);
        ListView list = centre.findViewById(R.id.lv_msg_list);
        // These arrive while the centre is open. The list is sorted by send time: 0, 30, 60 and
        // 120 seconds ago.
        push(1, "新消息");
        push(1, "迟到", "迟到的内容", "{}", 30);
        assertEquals("[新消息, 迟到, 公告, 旧消息]", titles(list));

        // Opening a message shows its text and marks only that message as read.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("新消息的内容", shadowOf(dialog()).getMessage().toString());
        for (MessageInfo m : saved()) {
            assertEquals(m.title, "新消息".equals(m.title) ? 1 : 0, m.isRead);
        }
        // Deleting the oldest row takes the database from five rows to four.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 3);
        confirm(dialog());
        assertEquals("[新消息, 迟到, 公告]", titles(list));
        assertEquals(4, saved().size());

        // Clear-all removes only this user's messages, so the other user's row is all that
        // remains.
        click(centre, R.id.fl_right_container);
        confirm(dialog());
        assertEquals("[]", titles(list));
        assertEquals("别人的", saved().get(0).title);
        assertEquals(1, saved().size());
    }

    private static String titles(ListView list) {
        List<String> t = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            t.add(((MessageInfo) list.getAdapter().getItem(i)).title);
        }
        return t.toString();
    }

    @Test
    public void eachPushTypeDoesItsPart() throws Exception {
        IndexActivity index = login(TRAINER);
        // Six type 2 pushes carry copies of order 1 licensed P1 to P6. A type 3 push then names P4
        // as taken.
        Map<String, Object> order = new HashMap<String, Object>(server.find("orders", "id", "1"));
        for (int i = 1; i <= 6; i++) {
            order.put("orderLicence", "P" + i);
            push(2, "新订单", "有新订单", XmxcServer.JSON.writeValueAsString(order), 0);
        }
        push(3, "订单已被抢", "P4已被抢", "{\"orderNo\":\"P4\"}", 0);
        List<String> pushed = new ArrayList<String>();
        for (BOrderEntity o : HomePageFragment.pushOrderDataList) {
            pushed.add(o.getOrderLicence());
        }
        // The expected list is newest first and contains neither P4 nor P1.
        assertEquals("[P6, P5, P3, P2]", pushed.toString());

        // Type 5 stores orderId as the current servicing order, and type 7 clears it.
        push(5, "开始服务", "开始", "{\"orderId\":\"XM2026120004\"}", 0);
        assertEquals("XM2026120004", SharedPreferencesUtil.getString("CURRENT_SERVICING_ORDERID", null));
        push(7, "结算完成");
        assertNull(SharedPreferencesUtil.getString("CURRENT_SERVICING_ORDERID", null));

        push(4, "提醒");
        push(6, "撤单");
        push(8, "扣款");
        List<String> titles = new ArrayList<String>();
        for (MessageInfo m : saved()) {
            titles.add(m.title);
        }
        // Only the type 6 and type 8 messages are saved, so none of types 2, 3, 4, 5 and 7 were
        // stored.
        assertEquals("[撤单, 扣款]", titles.toString());

        // Type 9 shows a dot on the bill entry, and opening the transactions screen hides it.
        push(9, "对账");
        click(index, R.id.ll_settings);
        waitFor("bill dot", () -> index.findViewById(R.id.bill).getVisibility() == View.VISIBLE);
        click(index, R.id.l_bill);
        next(TransactionActivity.class);
        assertEquals(View.GONE, index.findViewById(R.id.bill).getVisibility());
    }

    @Test
    public void notificationOnlyInsideThePushTimeWindow() throws Exception {
        awayFromMidnight();
        login(TRAINER);
        // Picks a one-hour window that excludes now: 13:00 to 14:00 in the morning, 01:00 to 02:00
        // otherwise. The message is saved but not notified.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        SharedPreferencesUtil.putString("RECEIVE_PUSH_MESSAGE_START_TIME_KEY", morning ? "13:00" : "01:00");
        SharedPreferencesUtil.putString("RECEIVE_PUSH_MESSAGE_END_TIME_KEY", morning ? "14:00" : "02:00");
        push(1, "窗外");
        assertEquals(0, notifications().size());
        assertEquals(1, saved().size());

        SharedPreferencesUtil.putString("RECEIVE_PUSH_MESSAGE_START_TIME_KEY", "00:00");
        SharedPreferencesUtil.putString("RECEIVE_PUSH_MESSAGE_END_TIME_KEY", "23:59");
        // Inside a full-day window, a message with an empty title is notified under its text.
        // Turning the switch off then blocks the next notification, so the count stays at 1.
        push(1, "", "窗内", "{}", 0);
        SharedPreferencesUtil.putBoolean("RECEIVE_PUSH_MESSAGE_KEY", false);
        push(1, "关闭后");
        assertEquals(1, notifications().size());
        assertEquals("窗内", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void kickOutFromAnotherDeviceLogsOut() throws Exception {
        login(TRAINER);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        // A deviceId equal to this device's ANDROID_ID is ignored. A different one logs the user
        // out and posts a notification.
        push(999, "下线", "已在其他设备登录", "{\"deviceId\":\"device-a\"}", 0);
        assertTrue(MyApplication.getApplication().isLogon());

        push(999, "下线", "已在其他设备登录", "{\"deviceId\":\"device-b\"}", 0);
        assertFalse(MyApplication.getApplication().isLogon());
        assertEquals("已在其他设备登录", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        login(TRAINER);
        // When IndexActivity is the top task, a dialog is shown instead, and logout happens only
        // after its neutral button opens LoginActivity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), IndexActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push(999, "下线", "已在其他设备登录", "{\"deviceId\":\"device-b\"}", 0);
        assertTrue(MyApplication.getApplication().isLogon());
        assertEquals("已在其他设备登录", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        next(LoginActivity.class);
        assertFalse(MyApplication.getApplication().isLogon());
    }

    @Test
    public void todaysOrdersScheduleAGpsReportOfTheOrder() throws Exception {
        awayFromMidnight();
        long now = System.currentTimeMillis();
        // Order 3 starts in two minutes and order 4 started two minutes ago. Only one alarm is
        // expected, at now + 120000 + 60000.
        server.find("orders", "id", "3").put("orderStartTime", now + 120000);
        server.find("orders", "id", "4").put("orderStartTime", now - 120000);
        login(TRAINER);
        // Waits until the loaded code tables have set orderStartHours to 1.
        waitFor("code tables", () -> SharedPreferencesUtil.getLong("orderStartHours", 60) == 1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Builds the service from the start intent the app issued itself, and runs one start
        // command.
        ServiceController<OrderLocationService> orders = Robolectric.buildService(OrderLocationService.class,
                startedService(OrderLocationService.class)).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        waitFor("alarm", () -> alarms.getScheduledAlarms().size() > 0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(now + 120000 + 60000, alarm.getTriggerAtMs());
        orders.destroy();
        // Destroying the service unregisters it from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(orders.get()));

        // Firing the alarm makes the app start GpsService, and startedService picks up that
        // intent.
        alarms.fireAlarm(alarm);
        ServiceController<GpsService> gps = Robolectric.buildService(GpsService.class, startedService(GpsService.class));
        gps.create().startCommand(0, 1);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.98);
        fix.setLongitude(116.31);
        fix.setTime(now);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // With the GPS provider enabled, this fix is reported to the server's positions table for
        // order 3, after which the service stops itself.
        shadowOf(lm).simulateLocation(fix);
        waitFor("reported position", () -> !server.table("positions").isEmpty());
        Map<String, Object> position = server.table("positions").get(0);
        assertEquals("3", String.valueOf(position.get("orderId")));
        assertEquals(39.98, (Double) position.get("gpsLat"), 1e-9);
        assertTrue(shadowOf(gps.get()).isStoppedBySelf());
        gps.destroy();
    }

    /** The service the app asked to start last of its kind. */
    private static Intent startedService(Class<?> type) {
        // Drains the queue of started-service intents and keeps the last one of the type. Because
        // the queue is consumed, a later call sees only services started after this one.
        Intent found = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            found = type.getName().equals(i.getComponent().getClassName()) ? i : found;
        }
        assertNotNull(type.getSimpleName() + " started", found);
        return found;
    }
}
