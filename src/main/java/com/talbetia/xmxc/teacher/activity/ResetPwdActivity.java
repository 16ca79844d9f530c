/*
 * Resets a password through an SMS code sent to the account's mobile number. checkPhone reads the
 * number into name, shows the invalid-phone message itself, and returns whether the number
 * matched. doCode requests a code with type "102", and the reply handled as request code 0 starts
 * a 60-second countdown on the code button. doResetPwd requires matching passwords and a
 * six-character code, then calls restPswd with request code 1, whose success hands the number back
 * to the caller.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.StringUtils;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.business.CommonManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_reset)
public class ResetPwdActivity extends BaseActivity {
	@ViewInject(R.id.btn_get_validate_code)
	private Button btn_get_validate_code;
	@ViewInject(R.id.et_register_username)
	private EditText etuname;
	@ViewInject(R.id.et_password)
	private EditText etpwd;
	@ViewInject(R.id.et_pass)
	private EditText etpwd_confrm;
	@ViewInject(R.id.et_validate_code)
	private EditText et_validate_code;
	/**
	 * Set by every checkPhone call, even when invalid, so it holds the last text typed.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleWithLeftView("重置密码", R.drawable.top_back_selector, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@OnClick(R.id.read_license)
	public void read_license(View v) {
		Bundle bun = new Bundle();
		bun.putString("which", "about");
		CommonUtils.startActivity(this, WebViewActivity.class, bun, true);
	}

	/**
	 * 获取验证码
	 */
	@OnClick(R.id.btn_get_validate_code)
	public void doCode(View v) {
		// checkPhone must run first because it fills name, which getSmsCode sends.
		if (checkPhone()) {
			ProgressDialogUtil.showProgress(this, R.string.tip_send_sms);
			CommonManager.getSmsCode(name, "102", handler);
		}
	}

	/**
	 * 重置密码
	 */
	@OnClick(R.id.btn_resetpwd)
	public void doResetPwd(View v) {
		if (checkPhone()) {
			String pwdConfirm = etpwd_confrm.getText().toString();
			String pwd = etpwd.getText().toString();
			// No password-format check is made here; only equality with the confirmation is
			// required.
			if (!pwdConfirm.equals(pwd)) {
				Toast.makeText(this, R.string.pwd_conf, Toast.LENGTH_SHORT).show();
			} else {
				String sms = et_validate_code.getText().toString();
				if (StringUtils.isEmpty(sms)) {
					CommonUtils.showMessage(R.string.tip_sms_required, this);
					return;
				}
				// Only the length is checked: "abc123" passes.
				if (sms.length() != 6) {
					CommonUtils.showMessage(R.string.tip_sms_chec_error, this);
					return;
				}
				CommonManager.restPswd(name, pwd, sms, 1, handler);
			}
		}
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		ProgressDialogUtil.dismissProgress();
		switch (requestCode) {
		case 0:
			// Each code-0 reply starts a new 60000 ms countdown with 1000 ms ticks.
			new TimeCount(60000, 1000).start();
			break;
		case 1:
			// Request code 1 is the one doResetPwd passes. The phone goes back to the caller with
			// RESULT_OK.
			Toast.makeText(this, R.string.tip_reset_ok, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("phone", name);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * While counting, the code button is unclickable and shows the seconds left, e.g. "59秒后重新发送"
	 * at 59500 ms. onFinish makes it clickable again.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			btn_get_validate_code.setTextColor(mContext.getResources().getColor(R.color.white));
			btn_get_validate_code.setText("获取验证码");
			btn_get_validate_code.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_get_validate_code.setTextColor(mContext.getResources().getColor(R.color.black));
			btn_get_validate_code.setClickable(false);
			btn_get_validate_code.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}

	/**
	 * Blank or non-matching input shows the same message and returns false. A valid number is 11
	 * digits starting with 1, then 3, 4, 5, 7 or 8, such as "15912345678".
	 */
	private boolean checkPhone() {
		boolean isValid = false;
		name = etuname.getText().toString();
		if (StringUtils.isBlank(name)) {
			CommonUtils.showMessage(getString(R.string.tip_invalid_phone, "账号"), this);
		} else {
			Pattern p = Pattern.compile("^1(3|5|7|8|4)\\d{9}");
			Matcher m = p.matcher(name);
			if (!m.matches()) {// 不是手机号码
				CommonUtils.showMessage(getString(R.string.tip_invalid_phone, "账号"), this);
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

}
