/*
 * Shows the logged-in user's profile page and routes its entries to other screens. initView fills
 * the name, login name, balance, avatar, push toggle, bill dot and version from the cached user in
 * MyApplication. onResume and setUserVisibleHint set the red dots from the user's isNew flag and
 * request fresh user info with code 1001. httpSuccess stores the reply, reloads the cached user
 * and runs initView again. The avatar flow goes from an action sheet to the gallery or camera,
 * then to the crop screen, and ends by showing and uploading the cropped image.
 */
package com.talbetia.xmxc.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.edmodo.cropper.CropImageActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.MyApplication;
import com.sjz.framework.bean.BUserEntity;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.event.CloseEvent;
import com.sjz.framework.utils.CameraUtils;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.utils.VersionManager;
import com.sjz.framework.view.ActionSheetDialog;
import com.sjz.framework.xutils.helper.BitmapDisplayConfigUtil;
import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.activity.CarListActivity;
import com.talbetia.xmxc.teacher.activity.FeedbackActivity;
import com.talbetia.xmxc.teacher.activity.LoginActivity;
import com.talbetia.xmxc.teacher.activity.MessageListActivity;
import com.talbetia.xmxc.teacher.activity.ModifyPwdActivity;
import com.talbetia.xmxc.teacher.activity.RecOrderAddressShowActivity;
import com.talbetia.xmxc.teacher.activity.RecOrderPushActivity;
import com.talbetia.xmxc.teacher.activity.RecOrderTimeActivity;
import com.talbetia.xmxc.teacher.activity.TransactionActivity;
import com.talbetia.xmxc.teacher.activity.TransactionListActivity;
import com.talbetia.xmxc.teacher.activity.UserInfoActivity;
import com.talbetia.xmxc.teacher.activity.WebViewActivity;
import com.talbetia.xmxc.teacher.business.CommonManager;
import com.talbetia.xmxc.teacher.service.GpsService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class InfoFragment extends BaseFragment implements ActionSheetDialog.OnSheetItemClickListener {

	@ViewInject(R.id.version_info)
	private TextView version_info; // 软件版本号

	@ViewInject(R.id.avator)
	private ImageView avator; // 用户头像

	@ViewInject(R.id.name)
	private TextView name; // 姓名

	@ViewInject(R.id.birthday)
	private TextView birthday; // 账号

	@ViewInject(R.id.money)
	private TextView money; // 资金账号

	@ViewInject(R.id.sms_set)
	private ToggleButton sms_set;
	@ViewInject(R.id.bill)
	private TextView bill;

	@ViewInject(R.id.red_0)
	private TextView red_0;
	@ViewInject(R.id.red_2)
	private TextView red_2;
	@ViewInject(R.id.red_3)
	private TextView red_3;
	@ViewInject(R.id.red_4)
	private TextView red_4;

	/**
	 * Copy of the bill-dot flag read in initView; l_bill checks it to decide whether to clear the
	 * stored flag.
	 */
	private boolean accountTip;
	private BUserEntity bean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	private void initView() {
		// Read again on every call, so a refresh through httpSuccess picks up the new user. It
		// must be non-null here, because it is dereferenced without a check.
		bean = MyApplication.getLoginUser();
		//姓名
		String nameStr = "未设置";
		// Only the last name decides the case: a blank last name shows "未设置" even if a first name
		// exists. For last name "王" and first name "五" the result is "王五 ", with the trailing
		// space from the format.
		if(StringUtils.isNotBlank(bean.getLastName())){
			nameStr = String.format("%s%s ", bean.getLastName(),bean.getFirstName());
		}
		name.setText(nameStr);
		//账号
		birthday.setText(bean.getLoginName());
		//账户
		money.setText(String.format("￥%.2f",
				bean.getAmount() == null ? 0.0 : bean.getAmount()));
		//头像
		if (StringUtils.isNotBlank(bean.getAvatorImg())) {
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			BitmapDisplayConfig config = BitmapDisplayConfigUtil.getBitmapDisplayConfig(mContext, R.drawable.user_moren,
					R.drawable.user_moren);
			bitmapUtils.display(avator, Constance.getImageUrl(bean.getAvatorImg()), config);
		}
		//消息推送设置
		sms_set.setChecked(SharedPreferencesUtil.getBoolean("RECEIVE_PUSH_MESSAGE_KEY", true));
		sms_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//保存设置的值
				SharedPreferencesUtil.putBoolean("RECEIVE_PUSH_MESSAGE_KEY", isChecked);
			}
		});
		//是否显示账单未读红点
		accountTip = SharedPreferencesUtil.getBoolean("RECEIVE_PUSH_MESSAGE_ACCOUNTS",false);
		// The bill dot shows only while "RECEIVE_PUSH_MESSAGE_ACCOUNTS" is true; l_bill clears it.
		bill.setVisibility(accountTip ? View.VISIBLE : View.GONE);
		//版本号
		VersionManager.VersionInfo mVersionInfo = VersionManager.getVersionInfo();
		if (mVersionInfo != null) {
			version_info.setText("版本检测 ver" + mVersionInfo.versionName);
		}
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		switch (requestCode) {
			case 1001:
				// The raw data string replaces the stored "USER" entry. initUser must run before
				// initView, which reads from MyApplication.getLoginUser.
				SharedPreferencesUtil.putString("USER", ret.getData());
				MyApplication.getApplication().initUser();
				initView();
				break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// This local shadows the field; it is used only for the dots and skips all work when no
		// user is cached.
		BUserEntity bean = MyApplication.getLoginUser();
		if (bean != null) {
			TextView[] views = new TextView[] { red_0, red_2, red_3, red_4 };
			for (int i = 0; i < views.length; i++) {
				views[i].setVisibility(bean.isNew() ? View.VISIBLE : View.GONE);
			}
			// The reply arrives in httpSuccess as code 1001 and redraws the page.
			CommonManager.getUserInfo(1001, handler);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the view is created, or with no cached user, onResume does this instead.
		if(isVisibleToUser && red_0 != null && MyApplication.getLoginUser() != null){
			TextView[] views = new TextView[] { red_0, red_2, red_3, red_4 };
			BUserEntity bean =MyApplication.getLoginUser();
			for (int i = 0; i < views.length; i++) {
				views[i].setVisibility(bean.isNew() ? View.VISIBLE : View.GONE);
			}
			CommonManager.getUserInfo(1001, handler);
		}
	}
	

	

	@OnClick({ R.id.info, R.id.user_info })
	public void info(View view) {
		CommonUtils.startActivity(mContext, UserInfoActivity.class, new Bundle(), true);
	}

	/** 修改密码 */
	@OnClick({ R.id.l_pwd })
	public void l_pwd(View view) {
		CommonUtils.startActivity(mContext, ModifyPwdActivity.class, new Bundle(), true);
	}

	/** 消息中心 */
	@OnClick({ R.id.l_sms })
	public void l_sms(View view) {
		CommonUtils.startActivity(mContext, MessageListActivity.class, new Bundle(), true);
	}

	/** 抢单管理 */
	@OnClick({ R.id.l_order })
	public void l_order(View view) {
		CommonUtils.startActivity(mContext, RecOrderTimeActivity.class, null, true);
	}

	/** 区域设置 */
	@OnClick({ R.id.l_order_address })
	public void l_order_address(View view) {
		CommonUtils.startActivity(mContext, RecOrderAddressShowActivity.class, null, true);
	}

	/** 车辆管理*/
	@OnClick({ R.id.l_car })
	public void l_car(View view) {
		CommonUtils.startActivity(mContext, CarListActivity.class, new Bundle(), true);
	}

	/** 消息推送设置 */
	@OnClick({ R.id.l_sms_set })
	public void l_sms_set(View view) {
		CommonUtils.startActivity(mContext, RecOrderPushActivity.class, new Bundle(), true);
	}

	/** 账单 */
	@OnClick({ R.id.l_bill })
	public void l_bill(View view) {
		// Clearing the stored flag keeps the dot hidden when initView runs again.
		if (accountTip) {
			SharedPreferencesUtil.putBoolean("RECEIVE_PUSH_MESSAGE_ACCOUNTS", false);
			bill.setVisibility(View.GONE);
		}
		CommonUtils.startActivity(mContext, TransactionActivity.class, null, true);
	}

	/** 意见反馈 */
	@OnClick({ R.id.l_feedback })
	public void l_feedback(View view) {
		CommonUtils.startActivity(mContext, FeedbackActivity.class, null, true);
	}

	/** 检查更新 */
	@OnClick(R.id.l_update)
	public void l_update(View view) {
		// The tip shows before the check starts. Passing false as the third argument affects how
		// checkVersion behaves.
		CommonUtils.showMessage(R.string.tip_update_app, mContext);
		VersionManager.checkVersion(mContext, CommonManager.getAppVersionUrl(), false,
				new VersionManager.VersionClickListener() {

					@Override
					public void tipClick(VersionManager.ClickType type, VersionManager.VersionInfo info) {
						switch (type) {
						case UPDATE:
							// The download URL goes through Constance.getImageUrl before updateApp
							// uses it.
							info.url = Constance.getImageUrl(info.url);
							VersionManager.updateApp(mContext, info);
							break;
						case QUIT:
							// CloseEvent is posted before the host activity finishes, so other
							// subscribers can close too.
							EventBus.getDefault().post(new CloseEvent());
							mContext.finish();
							break;
						default:
							break;
						}
					}
				});
	}

	/** 关于我们 */
	@OnClick({ R.id.l_license })
	public void l_license(View view) {
		Bundle bun = new Bundle();
		bun.putString("which", "about");
		CommonUtils.startActivity(mContext, WebViewActivity.class, bun, true);
	}

	/** 退出登录 */
	@OnClick({ R.id.l_quit })
	public void l_quit(View view) {
		// The steps run in order: clear the user and the "ACHIEVE" entry, open the login screen,
		// broadcast CloseEvent, stop GPS, then finish the host activity.
		MyApplication.getApplication().cleanUser();
		SharedPreferencesUtil.putString("ACHIEVE", null);
		CommonUtils.startActivity(mContext, LoginActivity.class, new Bundle(),true);
		EventBus.getDefault().post(new CloseEvent());
		// 关闭GPS服务
		GpsService.stopRequestGps(mContext);
		mContext.finish();
	}

	/** 交易流水 */
	@OnClick({ R.id.transaction })
	public void transaction(View view) {
		CommonUtils.startActivity(mContext, TransactionListActivity.class, null, true);
	}

	/** 选择头像 */
	@OnClick(R.id.avator)
	public void avator(View view) {
		// A new dialog is built on each click, and this fragment receives the chosen index in
		// onClick.
		sheetDialog = ActionSheetDialog.getDefaultDialog(mContext);
		List<String> tips = Arrays.asList(mContext.getResources().getStringArray(R.array.img_select_list));
		sheetDialog.addSheetItems(tips, this);
		sheetDialog.show();
	}

	protected ActionSheetDialog sheetDialog;

	@Override
	public void onClick(int which) {
		// Index 1 opens the gallery and 2 opens the camera. Any other index does nothing.
		switch (which) {
		case 1:
			CameraUtils.toPicture(this);
			break;
		case 2:
			CameraUtils.toCamere(this);
			break;
		}
	}

	private Uri fileUri;
	private File imagePath;
	private Uri outputUri;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bun = new Bundle();
		// Results other than RESULT_OK are ignored, but super is always called. For code 0 the
		// file path comes from CameraUtils.capturePath, not from the intent. Code 200 resolves the
		// returned content URI to a path. Both open the crop screen with code 300. Code 300 shows
		// the cropped file at once, then uploads it as type 1.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				fileUri = Uri.parse(CameraUtils.capturePath);
				bun.putString("path", CameraUtils.capturePath);
				CommonUtils.fragmentStartActivityForResult(this, 300, CropImageActivity.class, bun, true);
				break;
			case 200:
				bun.putString("path", CameraUtils.getPath(mContext,data.getData()));
				CommonUtils.fragmentStartActivityForResult(this, 300, CropImageActivity.class, bun, true);
				break;
			case 300:
				// The crop screen returns the cropped file path under "path". That file stays in
				// imagePath and is uploaded with type 1.
				imagePath = new File(data.getStringExtra("path"));
				BitmapUtils bitmapUtils = new BitmapUtils(mContext);
				bitmapUtils.display(avator, imagePath.getAbsolutePath());
				CommonManager.uploadFile(imagePath, 1, handler);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
