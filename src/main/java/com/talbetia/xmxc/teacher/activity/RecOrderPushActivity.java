/*
 * Lets the user set a daily time window for receiving push messages. Start and end are kept as
 * "HH:mm" strings in shared preferences, with defaults of 00:00 and 23:59. They are mirrored as
 * Date fields parsed on one fixed day, so they compare by time of day only. Each picker checks the
 * new value against the other end of the window before saving and showing it.
 */
package com.talbetia.xmxc.teacher.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.sjz.framework.utils.TimeUtil;
import com.sjz.framework.view.pickerview.TimePickerView;
import com.talbetia.xmxc.teacher.R;

import java.util.Date;

@ContentView(R.layout.activity_push_time)
public class RecOrderPushActivity extends BaseActivity {
	@ViewInject(R.id.time_end)
	private TextView time_end;
	@ViewInject(R.id.time_start)
	private TextView time_start;
	
	/**
	 * Parsed copies of the saved times; each picker uses one as its starting value and the other
	 * as its bound.
	 */
	private Date startD,endD;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitleWithLeftView("接收推送设置", R.drawable.top_back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initViewData();
	}

	private void initViewData() {
		
		String startT = SharedPreferencesUtil.getString("RECEIVE_PUSH_MESSAGE_START_TIME_KEY", "00:00");
		String endT = SharedPreferencesUtil.getString("RECEIVE_PUSH_MESSAGE_END_TIME_KEY", "23:59");
		
		// 只比较时分，日期部分取固定值
		startD = TimeUtil.string2Date(String.format("2015-10-01 %s", startT), "yyyy-MM-dd HH:mm");
		endD = TimeUtil.string2Date(String.format("2015-10-01 %s", endT),"yyyy-MM-dd HH:mm");
		
		time_start.setText(startT);
		time_end.setText(endT);
	}

	@OnClick(R.id.time_start)
	public void time_start(View v){
		TimePickerView pwTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		pwTime.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0, startD);
		pwTime.setCyclic(false);
		pwTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// A start later than the end is rejected without saving; for example, with the end
				// at 18:00, picking 19:00 shows the tip. A start equal to the end is allowed.
				if(date.after(endD)){
					CommonUtils.showMessage(R.string.tip_time_start, mContext);
					return;
				}
				startD = date;
				String time = TimeUtil.date2Str(date, "HH:mm");
				// Saved under the same key that initViewData reads, so the choice persists the
				// next time the screen opens.
				SharedPreferencesUtil.putString("RECEIVE_PUSH_MESSAGE_START_TIME_KEY", time);
				time_start.setText(time);
			}
		});
	}
	
	@OnClick(R.id.time_end)
	public void time_end(View v){
		TimePickerView pwTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		pwTime.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0, endD);
		pwTime.setCyclic(false);
		pwTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// An end earlier than the start is rejected without saving; equal times pass.
				if(date.before(startD)){
					CommonUtils.showMessage(R.string.tip_time_end, mContext);
					return;
				}
				endD = date;
				String time = TimeUtil.date2Str(date, "HH:mm");
				SharedPreferencesUtil.putString("RECEIVE_PUSH_MESSAGE_END_TIME_KEY", time);
				time_end.setText(time);
			}
		});
	}
}
