/*
 * Shows the detail screen for an order that has moved past the start step. It adds kilometre
 * figures, links to the evaluation and complaint screens, and a list of course achievements.
 * super.onCreate runs first: it reads the order from the intent, fills the shared views and sends
 * request 9014. This class then sets the link visibility from that intent copy. When 9014
 * succeeds, the base class parses orderInfo first. This class then appends achievements from
 * orderInfo's course comment JSON and may reveal the complaint link.
 */
package com.talbetia.xmxc.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.Handler_Json;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.CourseAchieveAdapter;
import com.talbetia.xmxc.teacher.bean.Achieve;
import com.talbetia.xmxc.teacher.bean.BOrderEntity;
import com.talbetia.xmxc.teacher.bean.BOrderEntity.OrderStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 * 
 */
@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends OrderDetailBaseActivity {

	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.od_tv_actual_km)
	protected TextView od_tv_actual_km;
	@ViewInject(R.id.od_tv_free_km)
	protected TextView od_tv_free_km;
	@ViewInject(R.id.od_tv_ext_money)
	protected TextView od_tv_ext_money;

	@ViewInject(R.id.od_tv_view_comment)
	protected TextView od_tv_view_comment;

	@ViewInject(R.id.od_tv_view_complaint)
	protected TextView od_tv_view_complaint;

	@ViewInject(R.id.noAchieve)
	private TextView noAchieve;

	OrderStatus status;
	private List<Achieve> list = new ArrayList<Achieve>();
	private CourseAchieveAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate, because that is where order is assigned from the intent
		// extra.
		status = OrderStatus.convert(order);
		// Relies on enum declaration order: COMMENT and every constant declared after it show the
		// evaluation link.
		if (status.ordinal() >= OrderStatus.COMMENT.ordinal()) {
			od_tv_view_comment.setVisibility(View.VISIBLE);
		} else {
			od_tv_view_comment.setVisibility(View.GONE);
		}
		if (BOrderEntity.COMPLAINT.equals(order.getIsComplaint())) {
			od_tv_view_complaint.setVisibility(View.VISIBLE);
		} else {
			od_tv_view_complaint.setVisibility(View.GONE);
		}

		od_tv_actual_km.setText(order.getOrderKmEnd() + "");
		od_tv_free_km.setText(order.getOrderKmMax() + "");

		// The adapter wraps this same list instance, so the addAll in httpSuccess plus
		// notifyDataSetChanged is enough to refresh the rows.
		adapter = new CourseAchieveAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@OnClick(R.id.od_tv_view_complaint)
	public void od_tv_view_complaint(View v) {
		Bundle bun = new Bundle();
		// The complaint screen gets the whole serialized order, while the evaluation screen below
		// gets only the order id.
		bun.putSerializable("info", order);
		CommonUtils.startActivity(mContext, OrderComplaint.class, bun, true);
	}

	@OnClick(R.id.od_tv_view_comment)
	public void od_tv_view_comment(View v) {
		Bundle bun = new Bundle();
		bun.putString("orderId", order.getId());
		CommonUtils.startActivity(mContext, OrderEvaluate.class, bun, true);
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		// Must run first, because the base class assigns orderInfo for request 9014 and the code
		// below reads it.
		super.httpSuccess(ret, requestCode);
		switch (requestCode) {
		case 9014:
			List<Achieve> temp = (List<Achieve>) Handler_Json.JsonToBean(
					Achieve.class, orderInfo.getCourseComment());
			// A null or empty parse result leaves the list empty and noAchieve unchanged.
			if (temp != null && temp.size() > 0) {
				list.addAll(temp);
				adapter.notifyDataSetChanged();
				noAchieve.setVisibility(View.GONE);
			}

			// Only ever reveals the link, never hides it, so a complaint already flagged on the
			// intent order stays visible.
			if (BOrderEntity.COMPLAINT.equals(orderInfo.getIsComplaint())) {
				od_tv_view_complaint.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

}
