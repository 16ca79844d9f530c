/*
 * Shows an order that is still open and lets a coach grab it. The click handler checks the
 * logged-in user's status before sending request 9011. When that reply succeeds, httpSuccess posts
 * a REC event, disables the button, marks the order as waiting and sets up GPS reporting through
 * doLocationReport. A 9014 reply fills in order details from orderInfo. The AlarmManager taken in
 * onCreate schedules a delayed start of GpsService.
 */
package com.talbetia.xmxc.teacher.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.DateUtil;
import com.sjz.framework.utils.LogUtil;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.sjz.framework.utils.StringUtils;
import com.talbetia.xmxc.teacher.InApplication;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.BOrderEntity;
import com.talbetia.xmxc.teacher.business.OrderManager;
import com.talbetia.xmxc.teacher.event.OrderEvent;
import com.talbetia.xmxc.teacher.service.GpsService;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

@ContentView(R.layout.activity_order_detail_receive)
public class OrderDetailReceiveActivity extends OrderDetailBaseActivity {

	@ViewInject(R.id.receive_order_now)
	protected Button receive_order_now;
	/** 闹钟 */
	private AlarmManager alarm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
	}
	
	@OnClick(R.id.receive_order_now)
	public void onClickEvent(View v){
		// The user's status must be "3" (the message asks for a completed profile that has passed
		// review), and a logout status of "2" still blocks the request.
		if("3".equals(InApplication.getLoginUser().getStatus())){
			if("2".equals(InApplication.getLoginUser().getLogoutStatus())){
				CommonUtils.showMessage("已经注销，不能抢单", mContext);
			}else{
				ProgressDialogUtil.showProgress(mContext, R.string.tip_submit_order);
				OrderManager.grab_order(order.getId(), 9011, handler);
			}
		}else{
			CommonUtils.showMessage("完善个人信息并审核通过后才能抢单",mContext);
		}
	}
	
	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		super.httpSuccess(ret, requestCode);
		switch (requestCode) {
		case 9011:
			//发布抢单成功事件
			EventBus.getDefault().post(new OrderEvent(order, OrderEvent.EventType.REC, OrderEvent.EventOption.SUCCESS));
			//抢单成功后，不能点击抢单
			receive_order_now.setEnabled(false);
			receive_order_now.setBackgroundResource(R.drawable.btn_disable);
			//更新状态
			tv_order_detail_status.setText(BOrderEntity.OrderStatus.WAIT.getStatus());
			CommonUtils.showMessage("抢单成功", mContext);
			//抢单成功,开始上报位置
			doLocationReport(order);
			break;

		// Each field is overwritten only when the reply has a value; the amount is shown only when
		// positive, formatted to two decimals, so 120.5 becomes "￥120.50".
		case 9014:
			if (StringUtils.isNotBlank(orderInfo.getTrainerId())) {
				od_tv_level.setText("指定您为教练");
				od_tv_level.setTextColor(getResources().getColor(R.color.red));
			}
			
			if (StringUtils.isNotBlank(orderInfo.getCreateDate())) {
				od_tv_create_time.setText(orderInfo.getCreateDate());
			}
			
			if (StringUtils.isNotBlank(orderInfo.getOrderAddress())) {
				od_tv_order_address_desc.setText(orderInfo.getOrderAddress());
			}
			
			if (orderInfo.getOrderAmount() > 0) {
				order_accrued_fee.setText(String.format("￥%.2f",
						orderInfo.getOrderAmount()));
			}
			break;
		}
	}
	
	/**
	 * 
	 * @Title: doLocationReport
	 * @Description: 对订单开启位置上报
	 */
	private void doLocationReport(BOrderEntity order){
		// The order's licence value is passed to GpsService under the "orderNo" extra.
		String orderNo = order.getOrderLicence();
		
		Date now = DateUtil.getStandardDate();
		//1.判断当前时间是否已超过订单服务时间
		if(now.after(order.getStartTime())){
			//当前时间已超过订单服务时间开始时间,则不做GPS位置上报
		}else if((order.getStartTime().getTime() - now.getTime()) <= 1000*60*60){
			//开启上报服务
			Intent intent=new Intent(this,GpsService.class);
			intent.putExtra("orderNo", orderNo);
	    	startService(intent);
		}else{
			//当前时间未超过订单服务时间开始时间,则需要配置闹钟定时开启Gps上报
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			long calTimeInMillis= cal.getTimeInMillis();
			Calendar orderCal = Calendar.getInstance();
			// The stored value, 60 by default, is added to the start time as minutes, so a 14:00
			// start sets the alarm for 15:00.
			int orderStartHours = (int) SharedPreferencesUtil.getLong("orderStartHours", 60);
			orderCal.setTime(order.getStartTime());
			orderCal.add(Calendar.MINUTE, orderStartHours);
			// If that moment is already past, the code only logs.
			if(Calendar.getInstance().after(orderCal)){
				LogUtil.d("getOrderListOfToday", "after now");
			}else{
				if(cal.before(orderCal)){
					// The gap until the alarm becomes the PendingIntent request code; with
					// FLAG_UPDATE_CURRENT, a matching request code and intent reuse the existing
					// PendingIntent. The RTC_WAKEUP alarm fires at the absolute time in orderCal.
					long triggerAtMillis = orderCal.getTimeInMillis()-calTimeInMillis;
					Intent intent=new Intent(this,GpsService.class);
					intent.putExtra("orderNo", orderNo);
					PendingIntent pintent=PendingIntent.getService(this,(int) triggerAtMillis,intent,PendingIntent.FLAG_UPDATE_CURRENT);
					alarm.set(AlarmManager.RTC_WAKEUP,orderCal.getTimeInMillis(),pintent);
				}
			}
		}
	}
	
}
