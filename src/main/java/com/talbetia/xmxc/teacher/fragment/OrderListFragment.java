/*
 * Lists orders for one of five tabs and supports pull-to-refresh at both ends. selectIndex is both
 * the status filter sent to OrderManager.getOrders and the request code. httpSuccess therefore
 * applies only replies whose code matches the current tab, and drops late replies for a tab the
 * user has left. A TOP refresh clears the paging id and replaces the list, while a BOTTOM refresh
 * pages from the last order's id and appends. A 9011 reply posts an OrderEvent, and onEvent
 * removes the affected order and reloads.
 */
package com.talbetia.xmxc.teacher.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.view.swipe.SwipyRefreshLayout;
import com.sjz.framework.view.swipe.SwipyRefreshLayoutDirection;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.activity.OrderDetailActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailCancelRunActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailFinishActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailReceiveActivity;
import com.talbetia.xmxc.teacher.adapter.OrderAdapter;
import com.talbetia.xmxc.teacher.bean.BOrderEntity;
import com.talbetia.xmxc.teacher.business.OrderManager;
import com.talbetia.xmxc.teacher.event.OrderEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

	private OrderAdapter adapter;

	@ViewInject(R.id.swipyrefreshlayout)
	private SwipyRefreshLayout swipyrefreshlayout;

	@ViewInject(R.id.lv_homeinfo)
	private ListView listViewHI;
	/**
	 * Injected as ll_0, so the first tab starts as the current one and clicking it again does
	 * nothing.
	 */
	@ViewInject(R.id.ll_0)
	private LinearLayout curSelected;
	private SwipyRefreshLayoutDirection direction;
	private int selectIndex = 1;
	private List<BOrderEntity> list = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_list, container, false);
		ViewUtils.inject(this, view);
		onInit(view);
		return view;
	}

	@OnItemClick(R.id.lv_homeinfo)
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		BOrderEntity order = adapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		Class<?> cls = null;
		// The literal comes first, so a null status falls through to OrderDetailActivity. For
		// example, status "3" opens OrderDetailCancelRunActivity.
		if ("2".equals(order.getOrderStatus())) {
			cls = OrderDetailReceiveActivity.class;
		} else if ("3".equals(order.getOrderStatus())) {
			cls = OrderDetailCancelRunActivity.class;
		} else if ("4".equals(order.getOrderStatus())) {
			cls = OrderDetailFinishActivity.class;
		} else {
			cls = OrderDetailActivity.class;
		}
		CommonUtils.startActivity(mContext, cls, bundle, true);
	}

	/** 初始化 */
	protected void onInit(View view) {
		if (swipyrefreshlayout != null) {
			swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_red_light,
					android.R.color.holo_green_light, android.R.color.holo_orange_light,
					android.R.color.holo_blue_bright);
			swipyrefreshlayout.setOnRefreshListener(this);
		}
		// Each tab gets its own listener instance, and all of them go to setImageAndText.
		view.findViewById(R.id.ll_0).setOnClickListener(new onClickButtonListenner());
		view.findViewById(R.id.ll_1).setOnClickListener(new onClickButtonListenner());
		view.findViewById(R.id.ll_2).setOnClickListener(new onClickButtonListenner());
		view.findViewById(R.id.ll_3).setOnClickListener(new onClickButtonListenner());
		view.findViewById(R.id.ll_4).setOnClickListener(new onClickButtonListenner());

		adapter = new OrderAdapter(getActivity(), list, handler);
		listViewHI.setAdapter(adapter);

	}

	private class onClickButtonListenner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setImageAndText(v);
		}
	}

	/**
	 * This and onResume may each start a top refresh when both fire. Before the view is created
	 * only onResume does.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && swipyrefreshlayout != null) {
			swipyrefreshlayout.setRefreshing(true);
			onRefresh(SwipyRefreshLayoutDirection.TOP);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		swipyrefreshlayout.setRefreshing(true);
		onRefresh(SwipyRefreshLayoutDirection.TOP);
	}

	private void setImageAndText(View v) {
		// A click on the tab already selected is ignored.
		if (curSelected != v) {
			if (curSelected != null) {
				setViewClick(curSelected, false);
			}
			curSelected = (LinearLayout) v;
			setViewClick(curSelected, true);
			switch (v.getId()) {
			case R.id.ll_0:
				// 全部订单
				selectIndex = 1;
				break;
			case R.id.ll_1:
				// 履行中:已接单
				selectIndex = 2;
				break;
			case R.id.ll_2:
				// 已取消
				selectIndex = 3;
				break;
			case R.id.ll_3:
				// 已完成
				selectIndex = 4;
				break;
			case R.id.ll_4:
				selectIndex = 5;
				break;
			default:
				// 全部订单
				selectIndex = 1;
				break;
			}
			// The old rows are cleared before the new request, so the previous tab's orders never
			// show under the new tab.
			list.clear();
			adapter.notifyDataSetChanged();
			swipyrefreshlayout.setRefreshing(true);
			onRefresh(SwipyRefreshLayoutDirection.TOP);
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		this.direction = direction;
		if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
			// 上拉加载：以最后一条订单的id分页，列表为空时沿用原id
			if (list != null && !list.isEmpty()) {
				// With 20 rows, the id of row 20 becomes the paging key. With an empty list, the
				// id from the previous request is kept.
				id = list.get(list.size() - 1).getId();
			}
		} else {
			id = "";
		}
		// selectIndex goes both as the status string and as the request code. On tab 3, for
		// example, this sends "3" and code 3, and httpSuccess matches the reply on 3.
		OrderManager.getOrders(selectIndex + "", id, pageSize, selectIndex, handler);
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		if (selectIndex == requestCode) {
			swipyrefreshlayout.setRefreshing(false);
			List<BOrderEntity> t1 = (List<BOrderEntity>) Handler_Json.JsonToBean(BOrderEntity.class, ret.getData());
			// TOP replaces the list and BOTTOM appends to it. An empty TOP reply leaves the list
			// empty.
			if (direction == SwipyRefreshLayoutDirection.TOP) {
				// 下拉刷新，清除掉原有list
				list.clear();
			}
			if (t1 != null && t1.size() > 0) {
				list.addAll(t1);
			}
			adapter.notifyDataSetChanged();
		} else if (9011 == requestCode) {
			CommonUtils.showMessage("抢单成功", mContext);
			// 订单改变，发出订单状态改变事件
			EventBus.getDefault().post(new OrderEvent(OrderEvent.EventType.REC, OrderEvent.EventOption.SUCCESS));
		}

	}

	@Override
	public void httpFailed(ReturnEntity ret, int requestCode) {
		// On failure only the spinner stops, and the rows already shown stay.
		swipyrefreshlayout.setRefreshing(false);
	}

	private void setViewClick(LinearLayout view, boolean focus) {
		// Each tab layout must hold an ImageView at child 0 and a TextView at child 1.
		ImageView img = (ImageView) view.getChildAt(0);
		TextView txt = (TextView) view.getChildAt(1);
		if (focus) {
			// The drawable name is the image tag plus a suffix: tag "tab" resolves to "tab_on"
			// here and to "tab_off" below.
			img.setImageResource(getResources().getIdentifier(img.getTag() + "_on", "drawable",
					mContext.getPackageName()));
			txt.setTextColor(Color.parseColor(getString(R.color.bottom_blue)));
		} else {
			img.setImageResource(getResources().getIdentifier(img.getTag() + "_off", "drawable",
					mContext.getPackageName()));
			txt.setTextColor(Color.parseColor(getString(R.color.bottom_grey)));
		}
	}

	/**
	 * Last order reported as in progress. onEvent falls back to it when a SUCCESS or HAS_RECEIVED
	 * event carries no order.
	 */
	BOrderEntity order;

	/**
	 * This is a handler method named for greenrobot EventBus delivery.
	 */
	public void onEvent(final OrderEvent event) {
		if (event.getType() == OrderEvent.EventType.REC && event.getOption() == OrderEvent.EventOption.DOING) {
			// 开始订单事件
			order = event.getOrder();
		} else if (event.getOption() == OrderEvent.EventOption.SUCCESS
				|| event.getOption() == OrderEvent.EventOption.HAS_RECEIVED) {
			if (event.getOrder() != null) {
				order = event.getOrder();
			}
			for (BOrderEntity ord : list) {
				// Orders are matched by licence, not by id, and only the first match is removed.
				if (ord.getOrderLicence().equals(order.getOrderLicence())) {
					list.remove(ord);
					adapter.notifyDataSetChanged();
					// Leaving the loop at once after the removal avoids advancing the for-each
					// iterator over a list that was just modified.
					break;
				}
			}
			// 订单被改变，刷新订单列表内容
			onRefresh(SwipyRefreshLayoutDirection.TOP);
		}
	}

}
