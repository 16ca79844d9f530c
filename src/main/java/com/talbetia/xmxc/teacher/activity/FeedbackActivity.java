/*
 * Collects a feedback title and body, requires both to be non-blank after trimming, and sends them
 * through CommonManager.doFeedback while a progress dialog is shown. The right title icon instead
 * opens the phone dialer with a fixed number. A success reply shows a confirmation and closes the
 * screen; failures go to the base class.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.business.CommonManager;

/**
 * 意见反馈界面
 * @Title: FeedbackActivity.java
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
	@ViewInject(R.id.feedback_content)
	private EditText etContent;
	@ViewInject(R.id.feedback_title)
	private EditText feedback_title;
	private boolean isShow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}
	
	private void init() {
		setTitleWithLeftView("反馈", R.drawable.top_back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		isShow = getIntent().getBooleanExtra("show", false);
	}
	
	@OnClick({R.id.feedback_submit_button, R.id.iv_right})
	public void submitFeedback(View v){
		switch (v.getId()) {
		case R.id.feedback_submit_button:
			// Both fields are trimmed, so input of only spaces counts as empty and is rejected
			// with a toast before any request is sent.
			String title = feedback_title.getText().toString().trim();
			String content = etContent.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				Toast.makeText(this, "请输入反馈标题", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				return;
			}
			ProgressDialogUtil.showProgress(mContext, R.string.tip_submit, false, false);
			CommonManager.doFeedback(title, content, handler);
			break;
		case R.id.iv_right:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still presses
			// call, so no call permission is needed.
			Uri uri = Uri.parse("tel:55555");
		    Intent intent = new Intent(Intent.ACTION_DIAL , uri);
			startActivity(intent);
		break;
		default:
			break;
		}
	}
	
	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		// Only one request is sent from this screen, so any success is taken as the feedback being
		// accepted, whatever the requestCode.
		super.httpSuccess(ret, requestCode);
		CommonUtils.showMessage(R.string.tip_feedback_ok, this);
		finish();
	}
	
	@Override
	public void httpFailed(ReturnEntity ret, int requestCode) {
		super.httpFailed(ret, requestCode);
	}
}
