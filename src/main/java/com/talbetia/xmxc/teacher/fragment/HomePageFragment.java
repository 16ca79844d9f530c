/*
 * The home screen: a banner pager, a scrolling message strip, two achievement counters, and one
 * list that shows either pending pushed orders (tab 1) or the trainer's own orders (tab 2). Data
 * arrives in three ways. The first is responses through the base handler, keyed by request code:
 * 9012 for own orders, 9013 for home info and achievements, 9020 for messages, and 9011 for grab
 * results, which this class never requests itself, though its handler is also given to
 * OrderAdapter. The second is broadcasts from MyPushMessageReceiver, which replace the pending
 * list or remove one order from it. The third is OrderEvents on EventBus, which remove a grabbed
 * order. pushOrderDataList is static, so its contents outlive this fragment and are shared by
 * every instance.
 */
package com.talbetia.xmxc.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.LogUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.sjz.framework.utils.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.activity.MessageAdListActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailCancelRunActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailFinishActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailReceiveActivity;
import com.talbetia.xmxc.teacher.adapter.AdBannerAdapter;
import com.talbetia.xmxc.teacher.adapter.OrderAdapter;
import com.talbetia.xmxc.teacher.bean.Ad;
import com.talbetia.xmxc.teacher.bean.BOrderEntity;
import com.talbetia.xmxc.teacher.bean.IndexInfo;
import com.talbetia.xmxc.teacher.bean.MessageAd;
import com.talbetia.xmxc.teacher.bean.TrainerAchieve;
import com.talbetia.xmxc.teacher.business.CommonManager;
import com.talbetia.xmxc.teacher.business.OrderManager;
import com.talbetia.xmxc.teacher.event.OrderEvent;
import com.talbetia.xmxc.teacher.receiver.MyPushMessageReceiver;
import com.talbetia.xmxc.teacher.view.AutuTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment {

	/**
	 * 待接单列表 *
	 */
	public static List<BOrderEntity> pushOrderDataList = new ArrayList<BOrderEntity>();
	/**
	 * The trainer's own orders. The list is rebuilt from each 9012 reply and shown while tab 2 is
	 * selected.
	 */
	private List<BOrderEntity> orderDataList = new ArrayList<BOrderEntity>();
	@ViewInject(R.id.text_view)
	private AutuTextView text_view;
	@ViewInject(R.id.vPager)
	private ViewPager mPager;
	@ViewInject(R.id.indicator)
	private CirclePageIndicator mIndicator;
	@ViewInject(R.id.lv_homeinfo)
	private ListView listViewHI;
	@ViewInject(R.id.infoList)
	private TextView selectView;
	@ViewInject(R.id.orderList)
	private TextView orderList;
	@ViewInject(R.id.achieve_tag_1)
	private TextView achieve_tag_1;
	@ViewInject(R.id.achieve_tag_2)
	private TextView achieve_tag_2;

	private OrderAdapter orderAdapter;
	private AdBannerAdapter bannerAdapter;
	/**
	 * 1 means the pending-orders tab and 2 means the my-orders tab. init sets it to 2, and only
	 * tab 2 refreshes on resume or when the fragment becomes visible.
	 */
	private int selectIndex = 1;
	/**
	 * The exact broadcast action strings the receiver matches: the receiver's prefix followed by a
	 * message type. One is for a new batch of pushed orders, the other for an order that has
	 * already been taken.
	 */
	private static final String PUSH_MESSAGE_ACTION = MyPushMessageReceiver.PUSH_MESSAGE_BROADCAST_ACTION_PREFIX
			+ MyPushMessageReceiver.MessageType.ORDER_PUSH;
	private static final String PUSH_MESSAGE_ACTION_CATCH = MyPushMessageReceiver.PUSH_MESSAGE_BROADCAST_ACTION_PREFIX
			+ MyPushMessageReceiver.MessageType.ORDER_CATCH;
	private BroadcastReceiver msgReceiver;
	/**
	 * Messages for the scrolling strip. They are loaded first from the JSON cached under
	 * "MESSAGE_AD" and replaced by 9020 replies.
	 */
	List<MessageAd> mLists = new ArrayList<MessageAd>();
	private List<Ad> adList = new ArrayList<Ad>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_page, container,
				false);
		ViewUtils.inject(this, view);
		// The counters show 0 until a 9013 reply fills in the real totals, and they fall back to 0
		// if that request fails.
		achieve_tag_1.setText(Html.fromHtml(getString(R.string.achieve_tag_1,
				0)));
		achieve_tag_2.setText(Html.fromHtml(getString(R.string.achieve_tag_2,
				0)));
		// The requests go out before init builds orderAdapter and bannerAdapter. The reply
		// handling uses both, so it relies on the replies arriving after this method returns.
		getDataFromServer();
		init();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here and unregistered in onDestroyView, so broadcasts only touch the list while
		// the view exists.
		msgReceiver = new BroadcastReceiver() {
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				LogUtil.i("HomePageFragement-onReceive", action);
				if (intent.getExtras() != null) {
					Bundle bundle = intent.getExtras();
					// An order push replaces the whole pending list with the batch it carries,
					// rather than appending to it.
					if (PUSH_MESSAGE_ACTION.equals(action)
							&& bundle.getSerializable(MyPushMessageReceiver.MESSAGE_BUNDLE_KEY) != null) {
						pushOrderDataList.clear();
						List<BOrderEntity> tt = (List<BOrderEntity>) intent
								.getSerializableExtra(MyPushMessageReceiver.MESSAGE_BUNDLE_KEY);
						pushOrderDataList.addAll(tt);
						orderAdapter.notifyDataSetChanged();
					} else if (PUSH_MESSAGE_ACTION_CATCH.equals(action)) {
						String orderNo = bundle.getString("orderNo");
						LogUtil.e(PUSH_MESSAGE_ACTION_CATCH, orderNo);
						if (!StringUtils.isEmpty(orderNo)) {
							for (BOrderEntity ord : pushOrderDataList) {
								if (orderNo.equals(ord.getOrderLicence())) {
									pushOrderDataList.remove(ord);
									orderAdapter.notifyDataSetChanged();
									// Breaking right after remove stops the for-each loop before
									// its iterator can throw ConcurrentModificationException.
									break;
								}
							}
						}

					}
				}
			}
		};

		// The same receiver is registered once per action. A single unregisterReceiver call
		// removes both registrations.
		mContext.registerReceiver(msgReceiver, new IntentFilter(
				PUSH_MESSAGE_ACTION));
		mContext.registerReceiver(msgReceiver, new IntentFilter(
				PUSH_MESSAGE_ACTION_CATCH));
	}

	/**
	 * Each request code names the reply branch in httpSuccess: 9020 for messages, 9012 for own
	 * orders, 9013 for home info.
	 */
	private void getDataFromServer() {
		// 私信
		CommonManager.getMsgList("", 5, 9020, handler);
		// 我的订单
		OrderManager.get_my_orders(9012, handler);
		// 首页
		CommonManager.getIndexInfo(9013, handler);
	}

	@OnItemClick(R.id.lv_homeinfo)
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		BOrderEntity order = orderAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		Class<?> cls = null;
		// The order status chooses the detail screen: "2" opens the receive screen, "3" the
		// cancel/run screen, "4" the finish screen, and any other status, null included, opens the
		// receive screen.
		if ("2".equals(order.getOrderStatus())) {
			cls = OrderDetailReceiveActivity.class;
		} else if ("3".equals(order.getOrderStatus())) {
			cls = OrderDetailCancelRunActivity.class;
		} else if ("4".equals(order.getOrderStatus())) {
			cls = OrderDetailFinishActivity.class;
		} else {
			cls = OrderDetailReceiveActivity.class;
		}
		CommonUtils.startActivity(mContext, cls, bundle, true);
	}

	public void init() {
		// The adapter starts on the pending list. setImageAndText at the end of init switches it
		// to the own-orders list.
		orderAdapter = new OrderAdapter(mContext, pushOrderDataList, handler);
		listViewHI.setAdapter(orderAdapter);

		// 首页banner图广告
		adList.add(new Ad(true,
				R.drawable.img));
		// The banner starts with a single local drawable entry. A 9013 reply that contains ads
		// replaces it.
		bannerAdapter = new AdBannerAdapter(mContext, adList);
		mPager.setAdapter(bannerAdapter);
		mIndicator.setViewPager(mPager);

		// If nothing has been cached, the "[]" default gives the strip an empty list.
		mLists = (List<MessageAd>) Handler_Json.JsonToBean(MessageAd.class,
				SharedPreferencesUtil.getString("MESSAGE_AD", "[]"));

		text_view.start(mLists);

		// Tab 2 is the default. selectView was injected as the tab 1 view, so the switch runs: tab
		// 1 is restyled as unselected and tab 2 as selected.
		setImageAndText(orderList, 2);
	}

	@OnClick(R.id.text_view)
	public void text_view(View view) {
		CommonUtils.startActivity(mContext, MessageAdListActivity.class, null,
				true);
	}

	@OnClick(R.id.infoList)
	public void infoList(TextView view) {
		setImageAndText(view, 1);
	}

	@OnClick(R.id.orderList)
	public void orderList(TextView view) {
		setImageAndText(view, 2);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The list is refreshed only while tab 2 is selected, but the home info is requested again
		// as well.
		if (isVisibleToUser && selectIndex != 1) {
			onRefresh();
			CommonManager.getIndexInfo(9013, handler);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (selectIndex != 1) {
			onRefresh();
		}
	}

	/**
	 * Background drawables are found by name: the view's tag plus "01" when unselected or "02"
	 * when selected. For example, the tag "tab" gives "tab01" and "tab02". If no drawable has that
	 * name, getIdentifier returns 0 and the view is left with no background.
	 */
	private void setImageAndText(TextView v, int index) {
		if (selectView != v) {
			if (selectView != null) {
				selectView.setBackgroundResource(getResources().getIdentifier(
						selectView.getTag() + "01", "drawable",
						mContext.getPackageName()));
				selectView.setTextColor(getResources().getColor(R.color.black));
			}
			selectView = v;
			if (selectView != null) {
				selectView.setBackgroundResource(getResources().getIdentifier(
						selectView.getTag() + "02", "drawable",
						mContext.getPackageName()));
				selectView.setTextColor(getResources().getColor(R.color.white));
			}
			selectIndex = index;
			if (selectIndex == 1) {
				orderAdapter.setList(pushOrderDataList);
			} else {
				orderAdapter.setList(orderDataList);
				// Switching to an empty own-orders list requests it. A non-empty list is shown as
				// it is until the next refresh.
				if (orderAdapter.getList().size() == 0) {
					onRefresh();
				}
			}
		}
	}

	// 刷新我的订单
	public void onRefresh() {
		OrderManager.get_my_orders(9012, handler);
	}

	/**
	 * Each case is one request code from getDataFromServer, plus 9011. Codes without a case are
	 * ignored.
	 */
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		switch (requestCode) {
		case 9011:// 抢单成功
			CommonUtils.showMessage("抢单成功", mContext);
			// This event carries no order, so onEvent removes the order it saved from the earlier
			// DOING event.
			EventBus.getDefault().post(
					new OrderEvent(OrderEvent.EventType.REC,
							OrderEvent.EventOption.SUCCESS));
			break;
		case 9012: {
			// 我的订单
			List<BOrderEntity> t1 = (List<BOrderEntity>) Handler_Json
					.JsonToBean(BOrderEntity.class, ret.getData());
			orderDataList.clear();
			// An empty or unparseable reply still clears the list, so the screen shows no orders.
			if (t1 != null && t1.size() > 0) {
				orderDataList.addAll(t1);
			}
			orderAdapter.notifyDataSetChanged();
		}
			break;
		case 9013: {
			// 首页
			IndexInfo info = (IndexInfo) Handler_Json.JsonToBean(IndexInfo.class,
					ret.getData());
			// The ad list arrives as its own JSON string inside the index info and is parsed a
			// second time. The banner is replaced only when at least one ad comes back.
			List<Ad> t1 = (List<Ad>) Handler_Json
					.JsonToBean(Ad.class, info.getbAdMList());
			if (t1 != null && t1.size() > 0) {
				adList.clear();
				adList.addAll(t1);
				bannerAdapter = new AdBannerAdapter(mContext, adList);
				mPager.setAdapter(bannerAdapter);
			}
			TrainerAchieve achieve = (TrainerAchieve) Handler_Json.JsonToBean(
					TrainerAchieve.class, info.getAchieve());
			// The raw achievement JSON is cached under "ACHIEVE" only after it parses.
			if (achieve != null) {
				achieve_tag_1.setText(Html.fromHtml(getString(
						R.string.achieve_tag_1, achieve.getTotalTime())));
				achieve_tag_2.setText(Html.fromHtml(getString(
						R.string.achieve_tag_2, achieve.getTotalOrderNumber())));
				// 成绩
				SharedPreferencesUtil.putString("ACHIEVE", info.getAchieve());
			}
		}
			break;
		case 9020: {
			// 私信
			List<MessageAd> t4 = (List<MessageAd>) Handler_Json.JsonToBean(
					MessageAd.class, ret.getData());
			// The messages are cached and shown only when the reply is non-empty, so an empty
			// reply keeps the previous strip.
			if (t4 != null && t4.size() > 0) {
				SharedPreferencesUtil.putString("MESSAGE_AD", ret.getData());
				mLists.clear();
				mLists.addAll(t4);
				text_view.setList(mLists);
			}
		}
			break;
		}

	}

	@Override
	public void httpFailed(ReturnEntity ret, int requestCode) {
		switch (requestCode) {
		// A failed grab posts HAS_RECEIVED. onEvent handles that like a success and drops the
		// order from the pending list.
		case 9011:// 抢单
			if (!ret.isSucces()) {
				EventBus.getDefault().post(
						new OrderEvent(OrderEvent.EventType.REC,
								OrderEvent.EventOption.HAS_RECEIVED));
			}
			break;
		case 9013:// 首页
			achieve_tag_1.setText(Html.fromHtml(getString(
					R.string.achieve_tag_1, 0)));
			achieve_tag_2.setText(Html.fromHtml(getString(
					R.string.achieve_tag_2, 0)));
			break;
		}
	}

	/**
	 * The order from the most recent REC DOING event. It is used when a later SUCCESS or
	 * HAS_RECEIVED event carries no order, and cleared on any other REC option.
	 */
	BOrderEntity order;

	/**
	 * 抢单操作事件
	 * 
	 * @param event
	 */
	public void onEvent(OrderEvent event) {
		// Only REC events are handled. DOING saves the order, SUCCESS and HAS_RECEIVED remove it
		// from the pending list by id, and FAILED or PUSH clear the saved order.
		if (event.getType() == OrderEvent.EventType.REC) {
			// 开始
			if (event.getOption() == OrderEvent.EventOption.DOING) {
				
				// 保存一份对象
				order = event.getOrder();
			} else if (event.getOption() == OrderEvent.EventOption.SUCCESS
					|| event.getOption() == OrderEvent.EventOption.HAS_RECEIVED) {
				// 抢成功后,被领取后移除当前订单
				if (event.getOrder() != null) {
					order = event.getOrder();
				}
				for (BOrderEntity ord : pushOrderDataList) {
					if (ord.getId().equals(order.getId())) {
						// 抢成功后, 移除当前订单
						pushOrderDataList.remove(ord);
						orderAdapter.notifyDataSetChanged();
						// Breaking right after remove avoids a ConcurrentModificationException
						// from the for-each iterator. Only the first order with a matching id is
						// removed.
						break;
					}
				}
			} else {
				
				order = null;
			}
		}
	}

	@Override
	public void onDestroyView() {
		// One call removes both registrations made in onActivityCreated.
		mContext.unregisterReceiver(msgReceiver);
		super.onDestroyView();
	}

}
