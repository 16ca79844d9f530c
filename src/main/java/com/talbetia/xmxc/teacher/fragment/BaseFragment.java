/*
 * A base fragment that stays registered on the default EventBus from onCreate to onDestroy. It
 * also owns a MyHandler that receives request results, with a ReturnEntity in msg.obj and the
 * request code in msg.what. The handler first dismisses the progress dialog. It then turns the
 * session statuses 998, 999 and 1000 into a logout and a return to the login screen, and passes
 * every other result to the httpSuccess or httpFailed hooks that subclasses override. Subclasses
 * pass this handler to their manager calls, so each response ends up in one of those two hooks.
 */
package com.talbetia.xmxc.teacher.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.sjz.framework.MyApplication;
import com.sjz.framework.MyHandler;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.event.CloseEvent;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.utils.ToastUtil;
import com.talbetia.xmxc.teacher.activity.BaseActivity;
import com.talbetia.xmxc.teacher.activity.LoginActivity;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {

	protected int pageSize = 20;
	protected BaseActivity mContext;
	protected String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		mContext = (BaseActivity) getActivity();
		EventBus.getDefault().register(this);
	}

	/**
	 * This handler does nothing. greenrobot EventBus 2 refuses to register a class that has no
	 * public onEvent method, so this gives every subclass at least one.
	 */
	public void onEvent(BaseFragment base) {

	}

	@Override
	public void onDestroy() {
		// This undoes the registration made in onCreate, so EventBus stops delivering events to
		// the fragment once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void httpSuccess(ReturnEntity ret, int requestCode) {
	}

	public void httpFailed(ReturnEntity ret, int requestCode) {

	}

	MyHandler handler = new MyHandler(getActivity()) {

		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismissProgress();
			ReturnEntity re = (ReturnEntity) msg.obj;
			// The session statuses are checked before isSucces, so a 998, 999 or 1000 status never
			// reaches httpSuccess or httpFailed.
			if (998 == re.getStatus()) {
				// 用户异常
				MyApplication.getApplication().cleanUser();
				CommonUtils.showMessage("用户异常需要重新登录", mContext);
				CommonUtils.startActivity(mContext, LoginActivity.class, new Bundle(), true);
				// Logging out happens in three steps: clear the stored user, open the login
				// screen, then post a CloseEvent to every subscriber before this host finishes
				// itself.
				EventBus.getDefault().post(new CloseEvent());
				mContext.finish();
			} else if (999 == re.getStatus()) {
				// 用户锁定
				CommonUtils.createSingleDialog(mContext, "提示", "当前用户已被锁定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.getApplication().cleanUser();
						CommonUtils.startActivity(mContext, LoginActivity.class, new Bundle(), true);
						EventBus.getDefault().post(new CloseEvent());
						mContext.finish();
					}
				});
			} else if (1000 == re.getStatus()) {
				// 提示服务端消息后重新登录
				CommonUtils.createSingleDialog(mContext, "提示", re.getMessage(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.getApplication().cleanUser();
						CommonUtils.startActivity(mContext, LoginActivity.class, new Bundle(), true);
						EventBus.getDefault().post(new CloseEvent());
						mContext.finish();
					}
				});
			} else if (re.isSucces()) {
				// 成功
				httpSuccess(re, msg.what);
			} else if (-1 == re.getStatus()) {
				ToastUtil.show(mContext, "访问服务器失败,请检查网络后重试!");
				httpFailed(re, msg.what);
			} else {
				// Any other failure shows the server's message. If that message is blank, a
				// generic retry message is shown instead.
				ToastUtil.show(mContext, StringUtils.isBlank(re.getMessage()) ? "数据错误,请重试!"
						: re.getMessage());
				httpFailed(re, msg.what);
			}
		}
	};

}
