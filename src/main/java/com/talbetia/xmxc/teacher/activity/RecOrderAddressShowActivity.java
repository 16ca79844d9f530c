/*
 * Shows the trainer's order-taking area, an address plus a radius in km, and lets the trainer edit
 * it. onCreate requests the saved setting, and httpSuccess fills bean and the views for request
 * code 0, or leaves edit mode for code 1 after a save. In edit mode, tapping the address opens
 * RecOrderAddressActivity with request code 9001 once location permission is held. The chosen POI
 * replaces bean's coordinates and address locally, and nothing is sent until the title bar save
 * button submits bean with the entered radius.
 */
package com.talbetia.xmxc.teacher.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.PhoneUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.utils.ToastUtil;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.RecOrderAddressSet;
import com.talbetia.xmxc.teacher.business.TrainerManager;

@ContentView(R.layout.activity_address_show)
public class RecOrderAddressShowActivity extends BaseActivity {

	@ViewInject(R.id.address_title)
	private TextView address_title;
	@ViewInject(R.id.address)
	private TextView address;
	@ViewInject(R.id.distance)
	private EditText distance;

	/**
	 * Current setting; null until a load returns one or an address is picked.
	 */
	private RecOrderAddressSet bean;
	/**
	 * False means view mode; toggled by the title bar button and reset after a successful save.
	 */
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitleWithLeftView("接单区域", R.drawable.top_back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		changeStatus();
		// The answer arrives in httpSuccess with request code 0.
		TrainerManager.get_address(handler);
		ProgressDialogUtil.showProgress(mContext, R.string.tip_loading);
	}

	@OnClick({ R.id.address_title, R.id.address })
	public void onAddress(View v) {

		// Taps are ignored outside edit mode.
		if (isEdit) {
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				editAddress();
			} else {
				ToastUtil.show(mContext, "缺少定位权限");
				// Code 8001 is matched in onRequestPermissionsResult, which goes on to editAddress
				// if permission is granted.
				ActivityCompat.requestPermissions(mContext, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 8001);
			}
		}
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 8001:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				editAddress();
			} else {
				ToastUtil.show(mContext, "获取位置权限失败,无法修改地址");
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	private void editAddress() {
		PhoneUtils.hideIme(this);
		Bundle bun = new Bundle();
		// The current bean, which may be null, is sent under "address" so the map can start at its
		// saved coordinates.
		bun.putSerializable("address", bean);
		CommonUtils.startActivityForResult(mContext, 9001, RecOrderAddressActivity.class, bun, true);
	}

	/**
	 * Rebuilds the title bar button with the label for the current mode; the button's click action
	 * reads isEdit at the time of the click.
	 */
	private void changeStatus() {
		distance.setEnabled(isEdit);
		setRightView(isEdit ? "保存" : "修改", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isEdit) {
					submit();
				} else {
					// Reached only when isEdit is false, so this enters edit mode, and
					// changeStatus then relabels the button as save.
					isEdit = !isEdit;
					distance.setEnabled(isEdit);
					changeStatus();
				}
			}
		});
	}

	/** 更新地址 **/
	public void submit() {
		String dis = distance.getText().toString();
		if (StringUtils.isBlank(dis)) {
			CommonUtils.showMessage(R.string.tip_no_input, this);
			return;
		}
		int km = Integer.parseInt(dis);
		// Accepts 1 to 30 inclusive: 30 passes, while 0 and 31 are rejected.
		if (km > 30 || km <= 0) {
			CommonUtils.showMessage("接单范围必须在1~30公里之内", this);
			return;
		}
		// As in onActivityResult, a load that gave no bean leaves a new one to fill.
		if (bean == null) {
			bean = new RecOrderAddressSet();
		}
		bean.setKm(km);
		ProgressDialogUtil.showProgress(mContext, R.string.tip_submit);
		// Request code 1 routes the reply to the second case of httpSuccess.
		TrainerManager.set_address(bean, 1, handler);
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		switch (requestCode) {
		case 0:
			// A null parse leaves the views as they are.
			bean = (RecOrderAddressSet) Handler_Json.JsonToBean(RecOrderAddressSet.class, ret.getData());
			if (bean != null) {
				initViewData();
			}
			break;
		case 1:
			isEdit = false;
			distance.setEnabled(isEdit);
			changeStatus();
			break;
		}
	}

	private void initViewData() {

		// A zero radius leaves the field as it is.
		if (bean.getKm() != 0) {
			distance.setText(bean.getKm() + "");
		}

		String fullAddress = bean.getAddress();

		if (StringUtils.isBlank(bean.getAddress())) {
			address.setText("未设置");
			address_title.setText("未设置");
		} else {
			// 地址格式为 "标题;详细地址"
			address.setVisibility(View.VISIBLE);
			// The title is the text before the first semicolon and the detail is everything after
			// it; for example, "A;B" gives title A and detail B.
			String title = fullAddress.substring(0, fullAddress.indexOf(";"));
			String addre = fullAddress.substring(fullAddress.indexOf(";") + 1);
			address.setText(addre);
			address_title.setText(title);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 9001) {
				// Only a positive result for request 9001 is handled; the POI comes from the
				// "addressPoi" extra set by RecOrderAddressActivity.
				PoiItem poiItem = data.getExtras().getParcelable("addressPoi");
				if (poiItem != null) {
					LatLonPoint p = poiItem.getLatLonPoint();
					if (bean == null) {
						bean = new RecOrderAddressSet();
					}
					bean.setGpsLat(p.getLatitude());
					bean.setGpsLon(p.getLongitude());
					// Stored in the same title;detail form that initViewData splits; the change
					// stays local until submit sends it.
					bean.setAddress(poiItem.getTitle() + ";" + poiItem.getSnippet());
					initViewData();
				}
			}
			break;
		}
	}

}
