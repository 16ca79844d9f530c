/*
 * Changes the account password. The button handler checks, in order, that all three fields are
 * filled, that both new entries match, that the new password differs from the old one and that
 * StringUtils.matchPwd accepts it. It then sends the request through CommonManager.modifyPswd. On
 * success the stored user is cleared, the login screen opens, a CloseEvent is posted on the
 * default EventBus and this screen finishes.
 */
package com.talbetia.xmxc.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.MyApplication;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.event.CloseEvent;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.StringUtils;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.business.CommonManager;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_modify_pwd)
public class ModifyPwdActivity extends BaseActivity {
    @ViewInject(R.id.et_password)
    private EditText etpwd;
    @ViewInject(R.id.new_password1)
    private EditText new_password1;
    @ViewInject(R.id.new_password2)
    private EditText new_password2;

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // phone stays empty and is sent as the first argument of modifyPswd.
        phone = "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title bar is set in onStart, so it is rebuilt each time the screen becomes visible.
        setTitleWithLeftView("修改密码", R.drawable.top_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick(R.id.bt_reg)
    public void doModifyPwd(View v) {
        String oldPwd = etpwd.getText().toString();
        String pwd = new_password1.getText().toString();
        String pwd1 = new_password2.getText().toString();
        if (StringUtils.isBlank(oldPwd) || StringUtils.isBlank(pwd) || StringUtils.isBlank(pwd1)) {
            CommonUtils.showMessage(R.string.tip_no_input, this);
            return;
        }
        // Each check stops at the first failure and shows its own message resource.
        if (!pwd.equals(pwd1)) {
            CommonUtils.showMessage(R.string.pwd_conf, this);
            return;
        }
        // The comparison uses the confirmed copy, which by this point equals the first new entry.
        if (oldPwd.equals(pwd1)) {
            CommonUtils.showMessage(R.string.tip_pwd_repeat, this);
            return;
        }
        if (!StringUtils.matchPwd(pwd1)) {
            CommonUtils.showMessage(R.string.tip_pwd_require, this);
            return;
        }

        // handler is not declared here, so it comes from BaseActivity; this class overrides only
        // httpSuccess.
        CommonManager.modifyPswd(phone, pwd1, oldPwd, handler);
    }

    @Override
    public void httpSuccess(ReturnEntity ret, int requestCode) {
        ProgressDialogUtil.dismissProgress();
        Toast.makeText(this, R.string.tip_reset_ok, Toast.LENGTH_SHORT).show();
        // The user is cleared before the login screen starts. The CloseEvent then goes to every
        // subscriber registered on the default EventBus.
        MyApplication.getApplication().cleanUser();
        CommonUtils.startActivity(this, LoginActivity.class, null, true);
        EventBus.getDefault().post(new CloseEvent());
        finish();
    }
}
