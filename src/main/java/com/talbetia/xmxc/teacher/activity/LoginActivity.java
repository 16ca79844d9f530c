/*
 * Handles account sign-in. On creation it prefills the name and password fields from
 * SharedPreferences. The login button checks that neither field is empty, shows a progress dialog
 * and hands the credentials to CommonManager.doLogin together with the handler field. The handler
 * receives a ReturnEntity; on success it stores the user data, opens the index screen, starts GPS
 * requests, sets the push alias and closes this screen, and on failure it toasts an error.
 * Forgot-password and registration are opened with request code 0x01, so a phone number they
 * return can fill the name field in onActivityResult.
 */
package com.talbetia.xmxc.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.MyApplication;
import com.sjz.framework.MyHandler;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.utils.ToastUtil;
import com.talbetia.xmxc.teacher.InApplication;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.business.CommonManager;
import com.talbetia.xmxc.teacher.service.GpsService;

@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity {

    private Context mContext = this;
    @ViewInject(R.id.et_username)
    private EditText etuname;
    @ViewInject(R.id.et_password)
    private EditText etpwd;
    @ViewInject(R.id.ask)
    private ImageView ask;
    /**
     * Holds the last submitted account name. The handler reads it after the reply arrives and
     * saves it as LOGIN_NAME, so doLogin must set it before the request starts.
     */
    private String name;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        name = SharedPreferencesUtil.getString("LOGIN_NAME", null);
        // The password field is restored only when a saved name exists.
        if (StringUtils.isNotBlank(name)) {
            etuname.setText(name);
            etpwd.setText(SharedPreferencesUtil.getString("LOGIN_PWD", null));
        }
    }

    @OnClick(R.id.tv_forget)
    public void doForget(View v) {
        // Request code 0x01 is shared with registration, and onActivityResult does not check the
        // code, so both screens are treated the same.
        CommonUtils.startActivityForResult(this, 0x01, ResetPwdActivity.class, new Bundle(), true);
    }

    @OnClick(R.id.tv_reg)
    public void doReg(View v) {
        CommonUtils.startActivityForResult(this, 0x01, RegActivity.class, new Bundle(), true);
    }


    @OnClick(R.id.ask)
    public void doAsk(View view) {
        Bundle bun = new Bundle();
        bun.putString("which", "about");
        CommonUtils.startActivity(this, WebViewActivity.class, bun, true);
    }

    @OnClick(R.id.bt_login)
    public void doLogin(View v) {

        name = etuname.getText().toString();
        pwd = etpwd.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入账户名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The handler dismisses this dialog first, whatever the outcome.
        ProgressDialogUtil.showProgress(this, R.string.tip_submit);
        CommonManager.doLogin(name, pwd, handler);
    }


    private Handler handler = new MyHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            ProgressDialogUtil.dismissProgress();

            // msg.obj is cast straight to ReturnEntity, so whatever posts to this handler must put
            // one there.
            ReturnEntity re = (ReturnEntity) msg.obj;

            if (re.isSucces()) {
                // The user data is stored before MyApplication.initUser runs. Null is then written
                // under LOGIN_PWD while the name is kept for the next prefill.
                SharedPreferencesUtil.putString("USER", re.getData());
                MyApplication.getApplication().initUser();
                SharedPreferencesUtil.putString("LOGIN_NAME", name);
                SharedPreferencesUtil.putString("LOGIN_PWD", null);

                CommonUtils.startActivity(LoginActivity.this, IndexActivity.class, new Bundle(), true);
                GpsService.startRequestGps(LoginActivity.this);
                InApplication app = (InApplication) InApplication.getApplication();
                app.setAlias();
                finish();
            } else {
                // Status -1 gets the network-failure text. Any other failure shows the server
                // message, or a generic data-error text when that message is blank.
                if (-1 == re.getStatus())
                    ToastUtil.show(mContext, "访问服务器失败,请检查网络后重试!");
                else
                    ToastUtil.show(mContext, StringUtils.isBlank(re.getMessage()) ? "数据错误,请重试!" : re.getMessage());
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply whose phone extra is not blank replaces the name field.
        if (resultCode == Activity.RESULT_OK) {
            String phone = data.getStringExtra("phone");
            if (StringUtils.isNotBlank(phone)) {
                etuname.setText(phone);
            }
        }
    }


}
