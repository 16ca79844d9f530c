/*
 * Hosts the main screen: a four-page ViewPager with a bottom bar of four tabs kept in step with
 * it. Tab clicks only set the pager page. The page-change listener then recolors the tabs through
 * setImageAndText and sets the title, so the highlight always follows the pager. At start the
 * screen requests initialization data with code 1000 and checks for an app update. It also asks
 * new users to go to page 3 and prompts to open location settings when GPS is off.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.event.CloseEvent;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.VersionManager;
import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.InApplication;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.MyFragmentPagerAdapter;
import com.talbetia.xmxc.teacher.bean.response.InitializationData;
import com.talbetia.xmxc.teacher.business.CommonManager;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_index)
public class IndexActivity extends BaseActivity {

	@ViewInject(R.id.pager)
	private ViewPager pager;
	private MyFragmentPagerAdapter adapter;

	private LinearLayout curSelected;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		init();
		// The reply to request 1000 is handed to InitializationData.initCodeDate in httpSuccess.
		CommonManager.getInitializationData(1000, handler);
		VersionManager.checkVersion(this, CommonManager.getAppVersionUrl(), true, new VersionManager.VersionClickListener() {
			
			@Override
			public void tipClick(VersionManager.ClickType type, VersionManager.VersionInfo info) {
				switch (type) {
				case UPDATE:
					// The update URL from the version check is passed through
					// Constance.getImageUrl before the download starts.
					info.url = Constance.getImageUrl(info.url);
					VersionManager.updateApp(mContext, info);
					break;
				case QUIT:
					// Choosing quit posts a CloseEvent on the event bus and then finishes this
					// screen.
					EventBus.getDefault().post(new CloseEvent());
					mContext.finish();
					break;
				}
			}
		});
		
		// Confirming the dialog jumps to page 3, the settings tab.
		if (InApplication.getLoginUser().isNew()) {
			CommonUtils.createTipDialog(mContext, "新用户提示", "您好，需要先维护个人、车辆、预约时间地点才能抢单，去维护吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pager.setCurrentItem(3, true);
				}
			});
		}
		// Runs after the new-user prompt, so when both apply, two dialogs are created one after
		// the other.
		buildAlertMessageNoGps();
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		switch (requestCode) {
		case 1000:
			InitializationData.initCodeDate(ret.getData(), this);
			break;
		default:
			break;
		}
	}
	
	
	private void init() {
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPagerListener());
		// A limit of 4 on each side covers all four pages, so no tab's fragment is torn down when
		// switching.
		pager.setOffscreenPageLimit(4);
		onInit();
	}
	
	protected void onInit() {
		// curSelected starts as the home tab, matching page 0, so setImageAndText always has a
		// previous tab to grey out.
		curSelected = (LinearLayout) findViewById(R.id.ll_home_page);
		curSelected.setOnClickListener(new onClickButtonListenner());
		findViewById(R.id.ll_info_manager).setOnClickListener(new onClickButtonListenner());
		findViewById(R.id.ll_class_circle).setOnClickListener(new onClickButtonListenner());
		findViewById(R.id.ll_settings).setOnClickListener(new onClickButtonListenner());
	}
	
	/**
	 * Greys the previous tab and highlights v, looking up icons by name from each ImageView's tag:
	 * a tag of "tab_home" gives "tab_home_grey" for grey and "tab_home" for blue. Each tab must be
	 * a LinearLayout whose child 0 is that ImageView and child 1 a TextView.
	 */
	private void setImageAndText(View v) {
		ImageView img = (ImageView) curSelected.getChildAt(0);
		String tag = String.valueOf(img.getTag());
		img.setImageResource(getResources().getIdentifier(tag + "_grey", "drawable", getPackageName()));
		TextView txt = (TextView) curSelected.getChildAt(1);
		txt.setTextColor(Color.parseColor(getString(R.color.bottom_grey)));
		
		curSelected = (LinearLayout) v;
		ImageView img1 = (ImageView) curSelected.getChildAt(0);
		img1.setImageResource(getResources().getIdentifier((String) img1.getTag(), "drawable", getPackageName()));
		TextView txt1 = (TextView) curSelected.getChildAt(1);
		txt1.setTextColor(Color.parseColor(getString(R.color.bottom_blue)));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses any progress or tip dialog when the screen leaves the foreground.
		ProgressDialogUtil.dismissProgress();
		CommonUtils.dismissCreateDialog();
	}

	private class onClickButtonListenner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Defaults to 0, so the home tab and any unlisted id select the first page.
			int index = 0;
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.ll_info_manager:
				index = 1;
				break;
			case R.id.ll_class_circle:
				index = 2;
				break;
			case R.id.ll_settings:
				index = 3;
				break;
			}
			// Only moves the pager; the tab colors and title change in onPageSelected.
			pager.setCurrentItem(index);
		}
	}

	private class ViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Pages 0 to 3 map to the four tab views in bar order, and each sets its own title
			// with the phone icon on the right.
			switch (position) {
			case 0:
				View home = findViewById(R.id.ll_home_page);
				setImageAndText(home);
				setTitleWithRightView("青桐驾培", R.drawable.top_phone);
				break;
			case 1:
				View infoManager = findViewById(R.id.ll_info_manager);
				setImageAndText(infoManager);
				setTitleWithRightView("青桐订单", R.drawable.top_phone);
				break;
			case 2:
				View grade = findViewById(R.id.ll_class_circle);
				setImageAndText(grade);
				setTitleWithRightView("教学内容", R.drawable.top_phone);
				break;
			case 3:
				View setting = findViewById(R.id.ll_settings);
				setImageAndText(setting);
				setTitleWithRightView("青桐驾培", R.drawable.top_phone);
				break;
			default:
				break;
			}
		}
	}
	
	private void buildAlertMessageNoGps() {
	    final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
	    // Only the GPS provider is checked; when it is off, confirming the dialog opens the system
	    // location settings.
	    if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
	        CommonUtils.createTipDialog(this, "GPS", "青桐驾培需要GPS,现在打开?",
	              new DialogInterface.OnClickListener() {
	                  public void onClick(final DialogInterface dialog, final int id) {
	                      startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	                  }
	              });
	    }
	}

}
