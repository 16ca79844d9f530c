/*
 * Schedules wake-up alarms that start GpsService for each of today's orders whose shifted start
 * time is still ahead. On creation it fixes a base date, asks CommonManager for today's order list
 * and calls stopSelf without waiting for the reply, which is handled later on the main looper. For
 * each order, the start time plus the stored orderStartHours value, added as minutes, gives the
 * alarm time. Each alarm carries the order number that GpsService saves in its onStartCommand.
 */
package com.talbetia.xmxc.teacher.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.event.CloseEvent;
import com.sjz.framework.utils.DateUtil;
import com.sjz.framework.utils.JsonUtil;
import com.sjz.framework.utils.LogUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.talbetia.xmxc.teacher.InApplication;
import com.talbetia.xmxc.teacher.bean.response.Order;
import com.talbetia.xmxc.teacher.business.CommonManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderLocationService extends Service {

	/**
	 * Base time shared by onCreate and setAlarmAfterTime: delays are measured from it and then
	 * added back to it, so both must see the same value.
	 */
	private static Date standardDate = new Date();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	private AlarmManager alarm;

	@Override
	public void onCreate() {
		super.onCreate();
		standardDate = DateUtil.getStandardDate();
		alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		EventBus.getDefault().register(this);
		if (InApplication.getApplication().isLogon()) {
			CommonManager.getOrderListOfToday(new Handler(getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					ReturnEntity ret = (ReturnEntity) (msg.obj);
					boolean succes = ret.isSucces();
					try {
						if (succes) {
							List<Order> orders = JsonUtil.jsonStringToList(
									ret.getData(), Order.class);
							if (orders != null && !orders.isEmpty()) {
								Calendar cal = Calendar.getInstance();
								cal.setTime(standardDate);
								long calTimeInMillis = cal.getTimeInMillis();
								Calendar orderCal = Calendar.getInstance();
								// Added as minutes below, and 60 when nothing is stored.
								int orderStartHours = (int) SharedPreferencesUtil.getLong(
										"orderStartHours", 60);
								for (Order order : orders) {
									orderCal.setTime(order.getOrderStartTime());
									orderCal.add(Calendar.MINUTE,
											orderStartHours);
									if (Calendar.getInstance()
											.after(orderCal)) {
										LogUtil.d("getOrderListOfToday",
												"after now");
										// An order whose shifted time has passed is skipped; the
										// later ones are still checked.
										continue;
									}
									// Example: base 10:00, order start 11:00 and a stored value of
									// 60 give 12:00, so a delay of 7,200,000 ms is passed and the
									// alarm fires at 12:00.
									if (cal.before(orderCal)) {
										setAlarmAfterTime(
												orderCal.getTimeInMillis()
														- calTimeInMillis,
												order.getOrderLicence());
									}
								}
							}
						}
					} catch (IOException e) {
						// A parse failure leaves no alarms set from this reply.
						e.printStackTrace();
					}

				}

			});
		}
		// Runs right after the request is sent, not when the reply arrives.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 判断service是否开启
	private static boolean isServiceRunning(Context mContext) {
		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager
				.getRunningServices(Integer.MAX_VALUE);

		String packageName = OrderLocationService.class.getPackage().getName();
		String className = packageName + "."
				+ OrderLocationService.class.getSimpleName();
		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			if (className.equals(serviceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void onEvent(CloseEvent event) {
		stopSelf();
	}

	private void setAlarmAfterTime(long triggerAtMillis, String orderNo) {
		Intent intent = new Intent(this, GpsService.class);
		intent.putExtra("orderNo", orderNo);
		// The delay cast to int is the request code, so orders with different delays get separate
		// pending intents. An equal delay reuses one intent, and FLAG_UPDATE_CURRENT replaces its
		// order number with the later order's.
		PendingIntent pintent = PendingIntent.getService(this,
				(int) triggerAtMillis, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarm.set(AlarmManager.RTC_WAKEUP, standardDate.getTime() + triggerAtMillis, pintent);
	}
}
