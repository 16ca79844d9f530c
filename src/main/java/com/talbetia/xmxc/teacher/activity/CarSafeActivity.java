/*
 * Lets the user tick insurance types from the full list given by InsuranceType.getList and returns
 * the ticked ones to the caller. Types passed in under "info" are matched by code and marked
 * selected before the adapter is built. Taps flip each item's selected flag. Save collects every
 * selected item from listData and returns it under "info" with RESULT_OK, so the result is built
 * from the flags.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.CarSafeAdapter;
import com.talbetia.xmxc.teacher.bean.response.InsuranceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆保险界面
 * @Title: CarSafeActivity.java
 */
@ContentView(R.layout.activity_car_safe)
public class CarSafeActivity extends BaseActivity {
	@ViewInject(R.id.lv_homeinfo)
	private ListView listView;
	private CarSafeAdapter adapter;
	private List<InsuranceType> listData = new ArrayList<InsuranceType>();
	private List<InsuranceType> hasSelect = new ArrayList<InsuranceType>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listData = InsuranceType.getList(this);
		// The extra may be absent; then hasSelect becomes a fresh empty list below, so later add
		// and remove calls have a list to work on.
		hasSelect = (List<InsuranceType>)getIntent().getSerializableExtra("info");
		if (hasSelect != null && hasSelect.size() > 0) {
			for (InsuranceType t : hasSelect) {
				for (InsuranceType tt : listData) {
					// Matching is by code; the inner break marks only the first type with that
					// code.
					if (t.getCode().equals(tt.getCode())) {
						tt.setSelected(true);
						break;
					}
				}
			}
		} else {
			hasSelect = new ArrayList<InsuranceType>();
		}
		adapter = new CarSafeAdapter(this, listData);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Set in onStart, so the title and Save button are set again each time the screen comes
		// back to the foreground.
		setTitleWithLeftView("车辆保险", R.drawable.top_back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightView("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<InsuranceType> temp = new ArrayList<InsuranceType>();
				Intent intent = new Intent();
				// The result follows the order of listData, not the order of taps.
				for (InsuranceType entity : listData) {
					if(entity.isSelected()) {
						temp.add(entity);
					}
				}
				intent.putExtra("info", (Serializable)temp);
				setResult(RESULT_OK, intent);
				CarSafeActivity.this.finish();
			}
		});
	}
	
	@OnItemClick(R.id.lv_homeinfo)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InsuranceType insuranceType = listData.get(position);
		// Flips the flag the adapter draws from, then refreshes the rows.
		if (insuranceType.isSelected()) {
			insuranceType.setSelected(false);
			hasSelect.remove(insuranceType);
		} else {
			insuranceType.setSelected(true);			
			hasSelect.add(insuranceType);
		}
		adapter.notifyDataSetChanged();
	}
	
}
