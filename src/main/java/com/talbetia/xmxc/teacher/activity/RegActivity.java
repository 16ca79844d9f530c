/*
 * Registers an account keyed by a mobile number. doCode validates the number and asks
 * CommonManager for an SMS code with type "101"; the reply handled as request code 0 starts a
 * 60-second TimeCount that locks the code button. doReg checks the number, the license box, the
 * matching passwords, the password rule and a six-character code, then registers with request code
 * 1, whose reply reveals ll_ok. doLogin hands the last number read back to the caller.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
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

@ContentView(R.layout.activity_reg)
public class RegActivity extends BaseActivity {
	@ViewInject(R.id.btn_get_validate_code)
	private Button btn_get_validate_code;
	@ViewInject(R.id.btn_register)
	private Button btn_register;
	@ViewInject(R.id.et_register_username)
	private EditText etuname;
	@ViewInject(R.id.et_password)
	private EditText etpwd;
	@ViewInject(R.id.et_password_1)
	private EditText et_password_1;
	@ViewInject(R.id.et_validate_code)
	private EditText et_validate_code;
	@ViewInject(R.id.license)
	private CheckBox license;
	@ViewInject(R.id.ll_ok)
	private View ll_ok;
	/**
	 * Number last read by doCode or doReg; it stays null until one of them runs.
	 */
	private String name;
	@ViewInject(R.id.read_license)
	private TextView read_license;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		read_license.setText(Html.fromHtml(getString(R.string.read_license)));
		setTitleWithLeftView("注册", R.drawable.top_back_selector, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The register button is enabled only while the license is checked; before the first
		// toggle its state comes from the layout.
		license.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					btn_register.setEnabled(true);
					btn_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
				} else {
					btn_register.setEnabled(false);
					btn_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_disable));
				}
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
		name = etuname.getText().toString();
		if (checkPhone(name)) {
			ProgressDialogUtil.showProgress(this, R.string.tip_send_sms);
			CommonManager.getSmsCode(name, "101", handler);
		} else {
			CommonUtils.showMessage(getString(R.string.tip_invalid_phone, "账号"), this);
		}
	}

	/**
	 * 注册
	 */
	@OnClick(R.id.btn_register)
	public void doReg(View v) {
		name = etuname.getText().toString();
		if (checkPhone(name)) {
			// The license is checked again here, so a tap cannot skip it.
			if (!license.isChecked()) {
				Toast.makeText(this, R.string.ok_license, Toast.LENGTH_SHORT).show();
			} else {
				String pwd = etpwd.getText().toString();
				String pwd1 = et_password_1.getText().toString();
				if (!pwd1.equals(pwd)) {
					Toast.makeText(this, R.string.tip_reg_pwd_error, Toast.LENGTH_SHORT).show();
				} else {
					if (!StringUtils.matchPwd(pwd1)) {
						CommonUtils.showMessage(R.string.tip_pwd_require, this);
						return;
					}
					String sms = et_validate_code.getText().toString();
					if (StringUtils.isEmpty(sms)) {
						CommonUtils.showMessage(R.string.tip_sms_required, this);
						return;
					}
					// Only the length is checked, so any six characters such as "abc123" pass.
					if (sms.length() != 6) {
						CommonUtils.showMessage(R.string.tip_sms_chec_error, this);
						return;
					}
					// Request code 1 routes the reply to case 1 of httpSuccess.
					CommonManager.doReg(name, pwd, sms, 1, handler);
				}
			}
		} else {
			CommonUtils.showMessage(getString(R.string.tip_invalid_phone, "账号"), this);
		}

	}

	/**
	 * 登录
	 */
	@OnClick(R.id.btn_login)
	public void doLogin(View v) {
		Intent intent = new Intent();
		// May put null if neither doCode nor doReg has run.
		intent.putExtra("phone", name);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		// The progress dialog is dismissed before either case is handled.
		ProgressDialogUtil.dismissProgress();
		switch (requestCode) {
		case 0:
			// 60000 ms in total with 1000 ms ticks; the field lets onDestroy cancel the timer.
			mTimeCount = new TimeCount(60000, 1000);
			mTimeCount.start();
			break;
		case 1:
			ll_ok.setVisibility(View.VISIBLE);
		}
	}

	private TimeCount mTimeCount;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A countdown still running stops with the screen.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
	}

	/**
	 * Disables the code button while counting and restores it in onFinish.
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
			// Integer division rounds down: 59500 ms left shows "59秒后重新发送".
			btn_get_validate_code.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}

	/**
	 * Blank input is invalid. Otherwise the whole text must be 11 digits, starting with 1 and then
	 * one of 3, 4, 5, 7 or 8. For example, "13812345678" passes, while "12812345678" and the
	 * ten-digit "1381234567" fail.
	 */
	private boolean checkPhone(String name) {
		boolean isValid = true;
		if (StringUtils.isBlank(name)) {
			isValid = false;
		} else {
			Pattern p = Pattern.compile("^1(3|5|7|8|4)\\d{9}");
			Matcher m = p.matcher(name);
			isValid = m.matches();
		}
		return isValid;
	}

}
