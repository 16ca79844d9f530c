/*
 * Base order detail screen shared by the order activities; each subclass supplies its layout,
 * which must contain every injected view. onCreate reads the order from the "order" intent extra,
 * and init fills the header and detail views from that copy. It then asks OrderManager for fresh
 * details with request code 9014, and the reply reaches httpSuccess. There the server copy is
 * parsed into orderInfo and used to refresh the level and address. Subclasses override httpSuccess
 * and call super first so orderInfo is set before they use it.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.utils.TimeUtil;
import com.sjz.framework.xutils.helper.BitmapDisplayConfigUtil;
import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.InApplication;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.BOrderEntity;
import com.talbetia.xmxc.teacher.bean.BOrderEntity.OrderStatus;
import com.talbetia.xmxc.teacher.bean.Course;
import com.talbetia.xmxc.teacher.bean.response.CarType;
import com.talbetia.xmxc.teacher.bean.response.TrainerLevel;
import com.talbetia.xmxc.teacher.business.OrderManager;

import java.util.List;

/**
 * 订单详情
 * 
 */
public class OrderDetailBaseActivity extends BaseActivity {

	@ViewInject(R.id.tv_order_detail_order_time)
	protected TextView tv_order_detail_order_time;

	@ViewInject(R.id.tv_order_detail_status)
	protected TextView tv_order_detail_status;
	@ViewInject(R.id.tv_order_detail_phone)
	protected TextView tv_order_detail_phone;
	@ViewInject(R.id.od_tv_license)
	protected TextView od_tv_license;
	@ViewInject(R.id.od_tv_order_period)
	protected TextView od_tv_order_period;
	@ViewInject(R.id.od_tv_order_start_time)
	protected TextView od_tv_order_start_time;
	@ViewInject(R.id.od_tv_order_address)
	protected TextView od_tv_order_address;
	@ViewInject(R.id.od_tv_order_address_desc)
	protected TextView od_tv_order_address_desc;
	@ViewInject(R.id.od_tv_cartype)
	protected TextView od_tv_cartype;
	@ViewInject(R.id.od_tv_level)
	protected TextView od_tv_level;
	@ViewInject(R.id.order_accrued_fee)
	protected TextView order_accrued_fee;
	@ViewInject(R.id.od_tv_create_time)
	protected TextView od_tv_create_time;
	@ViewInject(R.id.tv_order_detail_teacher_name)
	protected TextView tv_order_detail_teacher_name;
	@ViewInject(R.id.iv_order_detail_student_avator)
	protected ImageView iv_order_detail_student_avator;
	@ViewInject(R.id.od_tv_order_content)
	protected TextView od_tv_order_content;

	/**
	 * Copy passed in through the intent; it drives every value set in init.
	 */
	protected BOrderEntity order;
	/**
	 * Server copy parsed on a 9014 success; it stays null until that reply arrives.
	 */
	protected BOrderEntity orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleWithLeftView("订单详情", R.drawable.top_back_selector,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// init skips all filling when the extra is missing, but the request below still calls
		// order.getId(), so callers must always supply it.
		order = (BOrderEntity) getIntent().getSerializableExtra("order");
		init();
		OrderManager.getOrderDetail(order.getId(),
				9014, handler);
	}

	private void init() {
		if (order != null) {
			// 头像
			if (StringUtils.isNotEmpty(order.getAvatorImg())) {
				// These config calls change the app-wide BitmapUtils instance, so the fallback
				// image and RGB_565 setting carry over to its other users.
				BitmapUtils bitmapUtils = InApplication.getBitmapUtils();
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_moren);
				bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
				bitmapUtils.display(iv_order_detail_student_avator,
						Constance.getImageUrl(order.getAvatorImg()));
			}

			// 时间
			tv_order_detail_order_time.setText(TimeUtil.date2Str(
					order.getOrderStartTime(), "yyyy-MM-dd HH:mm") + " "
					+ order.getOrderTimeDuration() + "小时");
			// Declared final so the anonymous click listener below can read it.
			final OrderStatus status = OrderStatus.convert(order);
			// 状态
			tv_order_detail_status.setText(status.getStatus());
			// With a blank phone the field shows a placeholder and gets no click listener at all.
			if (StringUtils.isBlank(order.getTelephone())) {
				tv_order_detail_phone.setText("未设置");
			} else {
				// 学生手机号
				tv_order_detail_phone
						.setText(status == OrderStatus.RECEIVE ? order
								.getTelephone().replaceAll(
										"(\\d{3})\\d{4}(\\d{4})", "$1****$2")
								: order.getTelephone());
				// 拨打电话
				tv_order_detail_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While the order is in RECEIVE the number is masked, and tapping shows a
						// tip instead of dialing. For example, 13812345678 displays as
						// 138****5678: the regex keeps the first three and last four of an
						// 11-digit run.
						if (status == OrderStatus.RECEIVE) {
							CommonUtils.showMessage(R.string.phone_call_tip,
									mContext);
						} else {
							Uri uri = Uri.parse(String.format("tel:%s",
									order.getTelephone()));
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user still has to place the call.
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent); // 内部类
						}
					}
				});
			}

			// 牌照类型
			od_tv_license.setText(order.getOrderLicence());

			// 预约时长
			od_tv_order_period.setText(order.getOrderTimeDuration() + "小时");

			// 上车时间
			od_tv_order_start_time.setText(TimeUtil.date2Str(
					order.getOrderStartTime(), "yyyy-MM-dd HH:mm"));

			// 下单时间
			od_tv_create_time.setText(order.getOrderCreateDate());

			// 车辆类型
			od_tv_cartype.setText(CarType.getTypeNameByCode(mContext,
					order.getCarType()));

			// 上车地点
			od_tv_order_address_desc.setText(StringUtils.getFormatStr(order
					.getOrderAddress()));

			// 学员头像
			BitmapDisplayConfig config = BitmapDisplayConfigUtil
					.getBitmapDisplayConfig(this, R.drawable.user_moren,
							R.drawable.user_moren);
			// A fresh BitmapUtils with a display config that uses user_moren for both drawable
			// arguments. This runs whether or not the avatar path is empty, unlike the guarded
			// block above.
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(iv_order_detail_student_avator,
					Constance.getImageUrl(order.getAvatorImg()), config);
			// 学员名
			if (StringUtils.isBlank(order.getTraineeName())) {
				tv_order_detail_teacher_name.setText("未设置");
			} else {
				tv_order_detail_teacher_name.setText(order.getTraineeName());
			}
			// JsonToBean returns a List when the course field holds a JSON array of Course items,
			// and those are shown as course names. Any other result shows the raw field text.
			Object obj = Handler_Json.JsonToBean(Course.class,
					order.getOrderCourse());
			if (obj instanceof List<?>) {
				List<Course> cs = (List<Course>) obj;
				od_tv_order_content.setText(Course.getCourseName(cs));
			} else {
				od_tv_order_content.setText(order.getOrderCourse());
			}

			// 预计费用
			order_accrued_fee
					.setText(String.format("￥%.2f", order.getOrderAmount()));
		}

	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		// 9014 is the code used for the detail request sent in onCreate; other codes are left to
		// subclasses.
		switch (requestCode) {
		case 9014:
			// Assigned before the views below use it; subclasses read it after calling super.
			orderInfo = (BOrderEntity) Handler_Json.JsonToBean(
					BOrderEntity.class, ret.getData());
			Log.e("tag",orderInfo.toString());
			// 学员等级
			od_tv_level.setText(TrainerLevel.getLevelByCode(mContext,
					orderInfo.getTrainerLevel()));

			// 上车地点
			od_tv_order_address_desc.setText(StringUtils.getFormatStr(orderInfo
					.getOrderAddress()));
			break;

		default:
			break;
		}
	}
}
