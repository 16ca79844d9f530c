/*
 * Shows the trainer's cars in a pull-to-refresh list that pages from both ends. Long-pressing a
 * car deletes it after confirmation, and tapping a car or the new-car button opens the detail
 * screen. onRefresh stores the pull direction and a cursor id, then requests a page with code
 * 9023. httpSuccess reads that stored direction to decide whether the page replaces listData or
 * extends it. Deletes go out with code 9021 and are applied locally on success.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.view.swipe.SwipyRefreshLayoutDirection;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.CarAdapter;
import com.talbetia.xmxc.teacher.bean.BCarEntity;
import com.talbetia.xmxc.teacher.business.TrainerManager;
import com.talbetia.xmxc.teacher.event.CarEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆列表界面
 * @Title: CarListActivity.java
 */
@ContentView(R.layout.activity_common_list)
public class CarListActivity extends BaseRefreshActivity {
	@ViewInject(R.id.lv_homeinfo)
	private ListView listView;
	private CarAdapter adapter;
	/**
	 * Handed to the adapter at creation and afterwards changed in place (clear, addAll, remove)
	 * rather than reassigned.
	 */
	private List<BCarEntity> listData = new ArrayList<BCarEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new CarAdapter(this, listData);
		listView.setAdapter(adapter);
		swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		setTitleWithLeftView("车辆列表", R.drawable.top_back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first load is started directly as a TOP refresh, so the spinner is switched on here
		// to match.
		swipyrefreshlayout.setRefreshing(true);
		onRefresh(SwipyRefreshLayoutDirection.TOP);
	}
	
	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		switch (requestCode) {
			// 9021 is the code given to del_car_info. On success the car held in deleted is removed
			// locally, with no reload.
			case 9021:
				listData.remove(deleted);
				adapter.notifyDataSetChanged();
				CommonUtils.showMessage(R.string.tip_submit_ok, this);
				break;
			case 9023:
				// Every page reply stops the spinner, whether it came from a top or a bottom pull.
				swipyrefreshlayout.setRefreshing(false);
				List<BCarEntity> cars = (List<BCarEntity>)Handler_Json.JsonToBean(BCarEntity.class, ret.getData());
				// direction is the value stored by the latest onRefresh, so a TOP reply replaces
				// the list and a BOTTOM reply appends to it; if two pulls overlap, the reply is
				// judged by the later one.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					listData.clear();
					adapter.notifyDataSetChanged();
				}
				// A null or empty page leaves the list as it is, so a bottom pull past the end
				// adds nothing.
				if (cars != null && cars.size() > 0) {
					listData.addAll(cars);
					adapter.notifyDataSetChanged();
				}
			break;
		}
	}
	@Override
	public void httpFailed(ReturnEntity ret, int requestCode) {
		// Both requests fail the same way, by only stopping the spinner; a failed delete leaves
		// the car in the list.
		swipyrefreshlayout.setRefreshing(false);
	}
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		this.direction = direction;
		// Paging is keyed by the last item's id rather than a page number: with three cars loaded,
		// a bottom pull sends the third car's id; a top pull or an empty list sends an empty id to
		// fetch from the start.
		if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
			if (listData != null && listData.size() > 0) {
				id = listData.get(listData.size() - 1).getId();
			} else {
				id = "";
			}
		} else {
			id = "";
		}
		TrainerManager.get_car_list(id, pageSize, 9023, handler);
	}

	/**
	 * Last item tapped or long-pressed. The delete confirmation acts on it.
	 */
	BCarEntity bean;
	/** The car whose delete was confirmed; the 9021 result removes it, whatever is tapped since. */
	BCarEntity deleted;
	@OnItemLongClick(R.id.lv_homeinfo)
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Saved before the dialog opens because the confirm callback reads bean later; returning
		// true consumes the long-press so the item click does not also fire.
		bean = listData.get(position);
		CommonUtils.createTipDialog(mContext, "删除提示", "确认删除" + bean.getCarCard() + "车辆吗？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleted = bean;
				TrainerManager.del_car_info(bean.getId(), 9021, handler);
			}
		});
		return true;
	}

	@OnItemClick(R.id.lv_homeinfo)
	public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped car goes to the detail screen as a Serializable under "info".
		bean = listData.get(position);
		Bundle bund = new Bundle();
		bund.putSerializable("info", bean);
		CommonUtils.startActivity(mContext, CarDetailActivity.class, bund, true);
	}	
	
	@OnClick(R.id.new_car)
	public void newCar(View view) {
		// Opens the detail screen with no bundle, for a new car, using request code 0.
		CommonUtils.startActivityForResult(mContext, 0, CarDetailActivity.class, null, true);
	}
	
	/**
	 * Any CarEvent reloads the list from the top, dropping the pages loaded so far.
	 */
	public void onEvent(CarEvent base) {
		onRefresh(SwipyRefreshLayoutDirection.TOP);
	}
	
}
