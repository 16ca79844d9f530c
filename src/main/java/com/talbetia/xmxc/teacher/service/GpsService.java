/*
 * Obtains a location fix while a user is logged on, reports it and stops itself. Location
 * callbacks post a GpsEvent on the default EventBus, where this service is registered, so
 * onEvent(GpsEvent) receives the fix, stores it in lastFix, logs it with the order number saved by
 * onStartCommand, sends it through CommonManager.report_address and calls stopSelf. The static
 * start and stop helpers act only when a user is logged on, and they check the running service
 * list first. A CloseEvent on the bus also stops the service.
 */
package com.talbetia.xmxc.teacher.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.sjz.framework.MyApplication;
import com.sjz.framework.event.CloseEvent;
import com.sjz.framework.utils.LogUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.talbetia.xmxc.teacher.InApplication;
import com.talbetia.xmxc.teacher.business.CommonManager;
import com.talbetia.xmxc.teacher.event.GpsEvent;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class GpsService extends Service implements AMapLocationListener {

	/**
	 * Latest fix from onEvent(GpsEvent); being static, it stays readable after the service stops,
	 * and it is null until a first fix arrives.
	 */
	public static GpsEvent lastFix;

	@Override
	public void onLocationChanged(Location location) {
		EventBus.getDefault().post(
				new GpsEvent(location.getLatitude(), location.getLongitude()));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Like the other overload, this sends the fix through the bus instead of handling it here.
	 */
	@Override
	public void onLocationChanged(AMapLocation loc) {
		EventBus.getDefault().post(
				new GpsEvent(loc.getLatitude(), loc.getLongitude()));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);
		// Without a logged-on user the service stops at once and requests no location.
		if (InApplication.getApplication().isLogon()) {
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy.getInstance(this);
			}
			// Clears any earlier registration of this listener before requesting again.
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.requestLocationData(
					"lbs", -1, 10, this);
		} else {
			stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String orderNo = intent.getStringExtra("orderNo");
			// A null intent, which a START_STICKY restart can deliver, keeps the stored number; an
			// intent without the extra, such as the one startRequestGps sends, passes null on.
			SharedPreferencesUtil.putString("CURRENT_SERVICING_ORDERID", orderNo);
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private LocationManagerProxy mAMapLocationManager;

	/**
	 * 开启服务
	 */
	public static void startRequestGps(Context mContext) {
		if (MyApplication.getApplication().isLogon()) {
			if (!isServiceRunning(mContext)) {
				Intent intent = new Intent();
				intent.setClass(mContext, GpsService.class);
				mContext.startService(intent);
			}
		}
	}

	/**
	 * 结束服务
	 */
	public static void stopRequestGps(Context mContext) {
		if (MyApplication.getApplication().isLogon()) {
			if (isServiceRunning(mContext)) {
				Intent intent = new Intent();
				intent.setClass(mContext, GpsService.class);
				mContext.stopService(intent);
			}
		}
	}

	// 判断service是否开启
	private static boolean isServiceRunning(Context mContext) {
		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager
				.getRunningServices(Integer.MAX_VALUE);

		String packageName = GpsService.class.getPackage().getName();
		String className = packageName + "." + GpsService.class.getSimpleName();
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

	public void onEvent(GpsEvent event) {
		lastFix = event;
		if (MyApplication.getApplication().isLogon()) {
			LogUtil.d(
					"TeacherReportLocation",
					"time------"
							+ new Date().toGMTString()
							+ "---"
							+ event.toString()
							+ "----current order no--"
							+ SharedPreferencesUtil.getString(
									"CURRENT_SERVICING_ORDERID", "nothing"));
			// The handler runs on the main thread; any message it gets, whether or not the report
			// succeeded, stops the service via stopRequestGps.
			CommonManager.report_address(event.getLat(), event.getLon(), new Handler(
					getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					stopRequestGps(InApplication.getApplication()
							.getApplicationContext());

				}

			});
			// Stops right after sending the report, so each start handles one fix.
			stopSelf();
		}
	}
}
