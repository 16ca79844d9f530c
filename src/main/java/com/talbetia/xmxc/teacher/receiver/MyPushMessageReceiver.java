/*
 * Handles JPush broadcasts for the teacher app. onReceive only logs most actions and hands custom
 * messages to processCustomMessage. processCustomMessage parses the extra JSON, picks a path by
 * its MESSAGE_TYPE and re-broadcasts inside the app under the action prefix plus the type number.
 * Depending on the type it logs the user out when another device signs in, stores messages in the
 * local database, keeps the five newest pushed orders in a static list, updates saved order state,
 * and posts a status-bar notification inside a user-set daily time window. The kick-out dialog
 * lives in an instance field shared by showKickoutDialog and onClick.
 */
package com.talbetia.xmxc.teacher.receiver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.DbUtils;
import com.sjz.framework.MyApplication;
import com.sjz.framework.event.CloseEvent;
import com.sjz.framework.utils.JsonUtil;
import com.sjz.framework.utils.LogUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.activity.LoginActivity;
import com.talbetia.xmxc.teacher.activity.SplashActivity;
import com.talbetia.xmxc.teacher.bean.BOrderEntity;
import com.talbetia.xmxc.teacher.bean.MessageInfo;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收广播的类，要提供无参数的构造方法
 */
public class MyPushMessageReceiver extends BroadcastReceiver implements View.OnClickListener {
    /**
     * Listeners register for this prefix followed by the numeric message type, for example the
     * prefix plus 2 for ORDER_PUSH.
     */
    public static final String PUSH_MESSAGE_BROADCAST_ACTION_PREFIX = "com.talbetia.xmxc.teacher.PUSH_MESSAGE_";
    public static final String MESSAGE_BUNDLE_KEY = "push_message";
    public static final String RECEIVE_NEW_MESSAGE_NOTIFY  = "receiveNewMessage" ;
    /**
     * Keys read from the JSON string in JPushInterface.EXTRA_EXTRA; DATA holds a nested JSON
     * object as a string.
     */
    private static final String PUSH_TITLE_KEY = "MESSAGE_TITLE";
    private static final String PUSH_DATA_KEY = "DATA";
    private static final String PUSH_SEND_TIME_KEY = "SEND_TIME";
    private static final String PUSH_MESSAGE_TYPE_KEY = "MESSAGE_TYPE";
    private static final String TAG = "JPush";
    /**
     * Static, so the list outlives each receiver instance and keeps the newest pushed orders for
     * the life of the process; it is newest first and never longer than five.
     */
    private static ArrayList<BOrderEntity> pushOrderDataList = new ArrayList<BOrderEntity>();
    /**
     * Set by showKickoutDialog and cleared by onClick; it is per instance, so only a dialog shown
     * by this same receiver object can be replaced.
     */
    private AlertDialog dialog = null;

    /**
     * 定义通知栏的消息类型常量
     */
    public static final class MessageType {
        /**
         * Matched against MESSAGE_TYPE; a missing or unparsable type reads as 0, so such messages
         * take the ANNOUNCEMENT path.
         */
        public static final int ANNOUNCEMENT = 0; // 公告
        public static final int MESSAGE = 1; // 消息
        public static final int ORDER_PUSH = 2; // 推送的订单
        public static final int ORDER_CATCH = 3; // 抢单
        public static final int ORDER_TIME_ALARM = 4; // 预约时长提醒
        public static final int ORDER_START = 5; // 开始服务
        public static final int ORDER_CANCLE = 6; // 撤单（点击查看详情时已没有订单）
        public static final int ORDER_FINISH = 7; // 结算完成
        public static final int PENALTY = 8; // 扣款和返款
        public static final int ACCOUNTS = 9; // 每月对账
        public static final int RECEIVE_COUPON = 10; // 学员使用教练优惠券
        public static final int NOT_RECEIVE_ORDER_ALARM = 11; // 不接单提醒
        public static final int NOT_RECEIVE_ORDER_CANCEL = 12; // 取消不接单
        public static final int KICKOUT = 999; // 有登录手机被踢出消息

        public static final int ORTHER = -1; // 其他
    }

    /**
     * Dispatches on the intent action. Only ACTION_MESSAGE_RECEIVED leads to real work.
     * Registration, opened, rich push, connection and time-tick actions are only logged, and
     * ACTION_NOTIFICATION_RECEIVED is ignored.
     */
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

            LogUtil.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            LogUtil.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

            // 处理推送自定义消息
            processCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            LogUtil.i(TAG, "[MyReceiver] 用户点击打开了通知");

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

            LogUtil.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);

            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);

        } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            LogUtil.i(TAG, "[========MyReceiver=======] ACTION_TIME_TICK ");
        } else {

            LogUtil.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());

        }

    }

    /**
     *
     * 接收的消息
     *
     * @param context
     * @param bundle
     */
    private void processCustomMessage(Context context, Bundle bundle) {

        // The message text becomes both the notification body and the stored content; the extra
        // JSON carries the title, send time, type and business data.
        String extraContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);// 内容
        String extraDatas = bundle.getString(JPushInterface.EXTRA_EXTRA);// 数据
        // Empty defaults, so later code sees "" for any field that was not read.
        String title = "";
        String sendTime = "";
        String data = "";
        JSONObject extraJson = null;
        JSONObject dataJson = null;
        // 填充内容、标题、消息类型、附加数据
        if (!TextUtils.isEmpty(extraDatas)) {
            try {
                extraJson = new JSONObject(extraDatas);

                // 标题
                title = extraJson.getString(PUSH_TITLE_KEY);
                // 消息发送时间
                sendTime = extraJson.getString(PUSH_SEND_TIME_KEY);
                // 消息附带的业务对象
                data = extraJson.getString(PUSH_DATA_KEY);
                dataJson = new JSONObject(data);

            } catch (Exception e) {
                // Any failure, such as a missing key or a DATA value that is not an object, swaps
                // in an empty object. msgType then reads 0 even if MESSAGE_TYPE was present,
                // title, sendTime and data keep what was read before the failure, and dataJson may
                // stay null.
                extraJson = new JSONObject();
            }
        } else {
            extraJson = new JSONObject();

        }
        int msgType = extraJson.optInt(PUSH_MESSAGE_TYPE_KEY);

        // Logout happens only when the deviceId in DATA differs from this device's ANDROID_ID and
        // a user is logged in, so a kick-out naming this device is ignored.
        if (MessageType.KICKOUT == msgType) {
            // 其他设备登录
            boolean isLogon = MyApplication.getApplication().isLogon();
            String androidId = Settings.Secure.getString(MyApplication.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            try {
                if (!androidId.equals(dataJson.getString("deviceId")) && isLogon) {
                    if (isApplicationToFront(context)) {
                        showKickoutDialog(context, extraContent);
                    } else {
                        // The notification goes out before cleanUser because sendNotification
                        // posts only while a user is logged on; reversing the order would drop it.
                        sendNotification(context, title, extraContent);
                        MyApplication.getApplication().cleanUser();
                        SharedPreferencesUtil.putString("ACHIEVE", null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (MessageType.ORDER_CATCH == msgType) {

            // ORDER_CATCH only relays orderNo to in-app listeners, with no notification, database
            // record or MESSAGE_BUNDLE_KEY extra. A missing orderNo throws JSONException before
            // sendBroadcast, so nothing is sent.
            try {
                // The action is the prefix plus the numeric type. ORDER_CATCH (3) gives
                // "com.talbetia.xmxc.teacher.PUSH_MESSAGE_3". setPackage keeps the broadcast inside
                // this app.
                String action = PUSH_MESSAGE_BROADCAST_ACTION_PREFIX + msgType;
                Intent intentAction = new Intent(action);// 发送广播
                intentAction.setPackage(context.getPackageName());
                intentAction.putExtra("orderNo", dataJson.getString("orderNo"));
                context.sendBroadcast(intentAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            // Notifications are on unless the setting was stored as false. The window is rebuilt
            // each time from today's date plus the stored start and end times.
            if (SharedPreferencesUtil.getBoolean("RECEIVE_PUSH_MESSAGE_KEY", true)) {
                Date currentDate = new Date();
                String currentDateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(currentDate);
                String startTimeStr = currentDateStr
                        + " "
                        + SharedPreferencesUtil.getString("RECEIVE_PUSH_MESSAGE_START_TIME_KEY",
                        "00:00:00");
                String endTimeStr = currentDateStr
                        + " "
                        + SharedPreferencesUtil.getString("RECEIVE_PUSH_MESSAGE_END_TIME_KEY",
                        "23:59:59");

                try {
                    Date startTime = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault()).parse(startTimeStr);
                    // The pattern stops at minutes, and parse(String) ignores unread trailing
                    // text, so seconds are dropped: "00:00:00" becomes midnight and "23:59:59"
                    // becomes 23:59:00 today. after and before exclude both bounds, so a message
                    // at exactly the start minute gets no notification.
                    Date endTime = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault()).parse(endTimeStr);
                    // 在允许的时间范围内则显示通知
                    if (currentDate.after(startTime) && currentDate.before(endTime)) {
                        sendNotification(context, title, extraContent);
                    }
                } catch (ParseException e) {
                    Log.e(TAG, "", e);
                }
            }

            // This broadcast is sent whether or not a notification was shown, and whether or not
            // the switch below attaches an extra.
            String action = PUSH_MESSAGE_BROADCAST_ACTION_PREFIX + msgType;
            Intent intentAction = new Intent(action);// 发送广播
            intentAction.setPackage(context.getPackageName());

            MessageInfo msg = new MessageInfo();
            msg.content = extraContent;
            msg.title = title;
            // Tags the record with the saved login name, or "" when none is stored.
            msg.userTel = SharedPreferencesUtil.getString("LOGIN_NAME", "");

            try {
                // SEND_TIME must match "yyyy-MM-dd HH:mm:ss". On failure, including the empty
                // default, sendTime is left unassigned and the error is only logged.
                msg.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).parse(sendTime);
            } catch (ParseException e) {
                LogUtil.e(TAG, "", e);
            }
            msg.type = msgType;
            msg.data = data;

            switch (msgType) {

                // Only these four types are saved as unread records; the other types in this
                // branch are broadcast without being stored.
                case MessageType.ANNOUNCEMENT:
                case MessageType.MESSAGE:
                case MessageType.ORDER_CANCLE:
                case MessageType.PENALTY:
                    try {
                        DbUtils db = Constance.getDbUtil(context);
                        msg.isRead = 0;

                        // The lock spans save and the row-id query, so another thread in this
                        // process that takes the same lock cannot insert in between and return its
                        // own row id instead. last_insert_rowid reports the last insert on the
                        // same connection.
                        synchronized (MessageType.class) {
                            // 保存消息并读取其自增id
                            db.save(msg);
                            Cursor cursor = db.execQuery("select last_insert_rowid() as id");
                            if (cursor.moveToFirst()) {
                                msg._id = cursor.getInt(cursor.getColumnIndex("id"));
                            }
                            cursor.close();
                        }
                        // The message is attached only after a successful save; if anything
                        // throws, the broadcast still goes out with no extra.
                        intentAction.putExtra(MESSAGE_BUNDLE_KEY, msg);

                    } catch (Exception e) {
                        LogUtil.e(TAG, "", e);
                    }
                    break;

                case MessageType.ORDER_PUSH:
                    try {
                        // 订单
                        BOrderEntity orderItem = JsonUtil
                                .jsonStringToObj(data, BOrderEntity.class);
                        // Newest order goes to index 0, then the list is trimmed from the end.
                        // Example: with five held, a sixth makes six and the loop removes index 5,
                        // the oldest. The whole list, not just the new order, is attached.
                        pushOrderDataList.add(0, orderItem);

                        while (pushOrderDataList.size() > 5) {
                            pushOrderDataList.remove(pushOrderDataList.size() - 1);
                        }

                        intentAction.putExtra(MESSAGE_BUNDLE_KEY, pushOrderDataList);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Clears the order marked as in service; no extra is attached.
                case MessageType.ORDER_FINISH:
                    // 结算完成收到的通知不进入到消息状态
                    SharedPreferencesUtil.putString("CURRENT_SERVICING_ORDERID", null);
                    break;

                case MessageType.ORDER_START:
                    // Records the order now in service; optString stores "" if DATA has no
                    // orderId.
                    SharedPreferencesUtil.putString("CURRENT_SERVICING_ORDERID", dataJson.optString("orderId"));
                    break;

                case MessageType.ACCOUNTS:
                    // Sets a flag that a monthly statement arrived; nothing here resets it.
                    SharedPreferencesUtil.putBoolean(
                            "RECEIVE_PUSH_MESSAGE_ACCOUNTS", true);
                    break;
                default:
                    break;
            }

            context.sendBroadcast(intentAction);
        }
    }

    @Override
    public void onClick(View v) {
        // Expects a dialog to be showing; clearing the field lets showKickoutDialog start fresh.
        dialog.dismiss();
        dialog = null;
    }

    @SuppressWarnings("deprecation")
    private void sendNotification(Context context, String title, String msg) {
        // Nothing is posted while no user is logged on.
        if (MyApplication.getApplication().isLogon()) {
            NotificationManager m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intentInner = new Intent(Intent.ACTION_MAIN);
            intentInner.setAction(Intent.ACTION_MAIN);
            intentInner.addCategory(Intent.CATEGORY_LAUNCHER);
            // Tapping the notification starts SplashActivity as a launcher entry.
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity task.
            intentInner.setComponent(new ComponentName(context.getPackageName(), SplashActivity.class.getName()));
            intentInner.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // With request code 0 and FLAG_CANCEL_CURRENT, each call cancels the previous pending
            // intent and makes a new one.
            PendingIntent contentIndent = PendingIntent.getActivities(context, 0,
                    new Intent[]{intentInner}, PendingIntent.FLAG_CANCEL_CURRENT);

            // With no title, the message body is used as the title too.
            if (TextUtils.isEmpty(title)) {
                title = msg;
            }

            // 通知的样式
            NotificationCompat.BigTextStyle m_BigTextStyle = new NotificationCompat.BigTextStyle();
            m_BigTextStyle.setBigContentTitle(title);
            m_BigTextStyle.bigText(msg);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.ic_launcher_small).setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIndent).setContentText(msg).setContentTitle(title).setNumber(1)
                    .setStyle(m_BigTextStyle);
            // On Lollipop and later this second icon replaces the one set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.ic_stat_ic_launcher1);
            }
            // The fixed id 0 makes each new notification replace the one before it, so at most one
            // is shown at a time.
            m_NotificationManager.notify(0, mBuilder.build());
        }
    }

    /**
     * 判断应用程序是否在前端运行
     *
     * @param c
     * @return
     */
    private static boolean isApplicationToFront(Context c) {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at the single top task; the result is true only when its top activity belongs to
        // this package, and false when the list is empty.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(c.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void showKickoutDialog(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A dialog already shown by this instance is closed before the new one replaces it in the
        // field.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = builder.create();
        // TYPE_SYSTEM_ALERT lets the dialog appear from a receiver context that has no activity
        // window; Android allows this window type only with the system alert window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("下线通知");
        dialog.setMessage(message);

        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "好", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_NEUTRAL: {
                        // Logs out the same way as the background path, posts CloseEvent for any
                        // EventBus subscribers, then starts LoginActivity in a new task because
                        // the context is not an activity.
                        MyApplication.getApplication().cleanUser();

                        SharedPreferencesUtil.putString("ACHIEVE", null);

                        EventBus.getDefault().post(new CloseEvent());

                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setAction(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        i.setComponent(new ComponentName(context.getPackageName(), LoginActivity.class
                                .getName()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);

                        break;
                    }

                    default:
                        break;
                }
            }
        });

        dialog.show();
    }
}
