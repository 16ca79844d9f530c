/*
 * Renders one row per order with the trainee's avatar, start time, duration, phone, name, course,
 * order number and a status button. What the row allows depends on the status OrderStatus.convert
 * derives from the order. While it is RECEIVE, the phone is masked, tapping it only shows a tip,
 * and the button starts a grab through OrderManager with the Handler given at construction. For
 * other statuses the phone can be dialed and the button does nothing.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.sjz.framework.MyApplication;
import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.utils.TimeUtil;
import com.sjz.framework.xutils.helper.BitmapDisplayConfigUtil;
import com.sjz.framework.xutils.helper.CustomBitmapLoadCallBack;
import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.BOrderEntity;
import com.talbetia.xmxc.teacher.bean.BOrderEntity.OrderStatus;
import com.talbetia.xmxc.teacher.bean.Course;
import com.talbetia.xmxc.teacher.business.OrderManager;
import com.talbetia.xmxc.teacher.event.OrderEvent;
import com.talbetia.xmxc.teacher.event.OrderEvent.EventOption;
import com.talbetia.xmxc.teacher.event.OrderEvent.EventType;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OrderAdapter extends CommonBaseListAdapter<BOrderEntity> {
	/**
	 * Field initializers run after the super constructor, so they use mContext as it stands once
	 * that constructor returns; the config and loader are shared by every row.
	 */
	private BitmapDisplayConfig config = BitmapDisplayConfigUtil.getBitmapDisplayConfig(mContext, R.drawable.user_moren, R.drawable.user_moren);
	private BitmapUtils util = new BitmapUtils(mContext);
	/**
	 * Handed to OrderManager.grab_order when a grab starts.
	 */
	private Handler handler;

	public OrderAdapter(Context context, List<BOrderEntity> list, Handler handler) {
		super(context, list);
		this.handler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = getInflater().inflate(R.layout.adapter_order, parent, false);
		}

		final BOrderEntity order = list.get(position);

		ImageView avator = CommonViewHolder.get(convertView, R.id.avator);
		String img = order.getAvatorImg();
		if(StringUtils.isNotBlank(img)) {
			String url = Constance.getImageUrl(img);
			avator.setTag(url);
			util.display(avator, url, config, new CustomBitmapLoadCallBack());
		} else {
			avator.setImageResource(R.drawable.user_moren);
		}

		TextView courseTime = CommonViewHolder.get(convertView, R.id.course_time);
		courseTime.setText(TimeUtil.date2Str(order.getOrderStartTime(), "yyyy-MM-dd HH:mm") + " " + order.getOrderTimeDuration() + "小时");

		// The status is computed once per bind and captured by both click listeners below, so they
		// act on the state at bind time.
		final OrderStatus status = OrderStatus.convert(order);

		final TextView phone = CommonViewHolder.get(convertView, R.id.phone);
		// Masking replaces each run of eleven digits, so 12345678901 becomes 123****8901; a number
		// without eleven consecutive digits is shown unchanged.
		phone.setText(
				status == OrderStatus.RECEIVE
				?
				order.getTelephone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")
				:
				order.getTelephone()
		);
		phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(status == OrderStatus.RECEIVE) {
					CommonUtils.showMessage(R.string.phone_call_tip, mContext);
				} else {
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call; NEW_TASK is set because the start goes through the adapter's
					// context, which need not be an activity.
					Uri uri = Uri.parse(String.format("tel:%s", order.getTelephone()));   //指定拨打的电话号码
					Intent it = new Intent(Intent.ACTION_DIAL, uri);  //Intent.ACTION_DIAL不需要用户权限
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(it);
				}
			}
		});

		TextView name = CommonViewHolder.get(convertView, R.id.name);
		if(StringUtils.isBlank(order.getTraineeName()))
			name.setText("未设置");
		else
			name.setText(order.getTraineeName());

		TextView course = CommonViewHolder.get(convertView, R.id.course);
		// When JsonToBean yields a List, the course names are joined through Course.getCourseName;
		// any other result falls back to the raw orderCourse text.
		Object obj = Handler_Json.JsonToBean(Course.class, order.getOrderCourse());
		if(obj instanceof List<?>) {
			List<Course> cs = (List<Course>)obj;
			course.setText("课程:" + Course.getCourseName(cs));
		} else {
			course.setText("课程:" + order.getOrderCourse());
		}

		TextView license = CommonViewHolder.get(convertView, R.id.license);
		license.setText("订单号:" + order.getOrderLicence());
		// The color is reset to black on every bind because a recycled row may have been turned
		// red for an earlier order.
		license.setTextColor(mContext.getResources().getColor(R.color.black));

		TextView statusBtn = CommonViewHolder.get(convertView, R.id.status);
		statusBtn.setTag(position);

		statusBtn.setText(status.getStatus());

		/** 待抢单 */
		if (status == OrderStatus.RECEIVE) {
			if(StringUtils.isNotBlank(order.getTraineeId())) {
				license.setTextColor(mContext.getResources().getColor(R.color.red));
			}
			statusBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Grabbing goes ahead only when the login user's status is "3" and the logout
					// status is not "2"; the event is posted before the progress dialog and the
					// request, so listeners see DOING as the grab begins.
					if("3".equals(MyApplication.getLoginUser().getStatus())) {
						if("2".equals(MyApplication.getLoginUser().getLogoutStatus())) {
							CommonUtils.showMessage("已经注销，不能抢单", mContext);
						} else {
                            EventBus.getDefault().post(new OrderEvent(order, EventType.REC, EventOption.DOING));
							ProgressDialogUtil.showProgress(mContext, R.string.tip_submit_order);
                            OrderManager.grab_order(order.getId(), 9011, handler);
						}
					} else {
						CommonUtils.showMessage("完善个人信息并审核通过后才能抢单", mContext);
					}
				}
			});
		} else {
			// Clearing the listener stops a recycled row from keeping the grab action of an
			// earlier RECEIVE order.
			statusBtn.setOnClickListener(null);
		}

		return convertView;
	}
}
