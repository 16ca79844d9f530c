/*
 * Base screen for the app's activities. Its onCreate injects views with xUtils, tints the system
 * bars, registers with EventBus and wires a shared title bar with a left and a right button. Every
 * network reply arrives on the handler field, which first closes the progress dialog. Statuses
 * 998, 999 and 1000 end the session: they clear the stored user, open the login screen, post a
 * CloseEvent and finish this screen. Any other status goes to httpSuccess or, after a toast, to
 * httpFailed, both keyed by msg.what. Because every live instance finishes on a CloseEvent,
 * posting one closes all open screens of this kind.
 */
package com.talbetia.xmxc.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sjz.framework.MyApplication;
import com.sjz.framework.MyHandler;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.event.CloseEvent;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.utils.SystemBarTintManager;
import com.sjz.framework.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.talbetia.xmxc.teacher.InApplication;
import com.talbetia.xmxc.teacher.R;

import de.greenrobot.event.EventBus;

@SuppressLint("InlinedApi")
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected static final String TAG = null;

    /**
     * Set to this activity in onCreate, and used as the context by the handler, the dialogs and
     * the toasts.
     */
    protected Activity mContext;

    /**
     * Unless a setter installs another listener, a click on this button goes to onClick, which
     * opens the share panel.
     */
    @ViewInject(R.id.iv_left)
    protected Button left;

    /**
     * Unless a setter installs another listener, a click on this button goes to onClick, which
     * opens the dialer.
     */
    @ViewInject(R.id.iv_right)
    protected Button right;

    /**
     * Private, so subclasses change its text only through setTitle; onCreate gives it the
     * application font.
     */
    @ViewInject(R.id.tv_ac_title)
    private TextView title;

    /**
     * Created only on API 19 and above, so it stays null on older devices.
     */
    private SystemBarTintManager mTintManager;

    // 请求接口回调
    public MyHandler handler = new MyHandler(this) {

        // msg.obj must be a ReturnEntity, or the cast fails. msg.what is the request code that
        // subclasses switch on in httpSuccess, such as 9021 in CarDetailActivity.
        @Override
        public void handleMessage(Message msg) {

            ReturnEntity re = (ReturnEntity) msg.obj;
            // The dialog is dismissed before any branch, so the session-ending paths close it too.
            ProgressDialogUtil.dismissProgress();

            // This status logs the user out at once. The other two statuses below wait for the
            // dialog button before doing the same steps.
            if (998 == re.getStatus()) {
                CommonUtils.showMessage("用户异常需要重新登录", mContext);
                MyApplication.getApplication().cleanUser();
                CommonUtils.startActivity(mContext, LoginActivity.class,
                        new Bundle(), true);
                // The CloseEvent finishes every other registered screen, so only the login screen
                // stays open.
                EventBus.getDefault().post(new CloseEvent());
                mContext.finish();
                return;
            } else if (999 == re.getStatus()) {
                CommonUtils.createSingleDialog(mContext, "提示", "当前用户已被锁定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                MyApplication.getApplication().cleanUser();
                                CommonUtils.startActivity(mContext,
                                        LoginActivity.class, new Bundle(), true);
                                EventBus.getDefault().post(new CloseEvent());
                                mContext.finish();
                            }
                        });
                return;
            } else if (1000 == re.getStatus()) {
                // Unlike status 999, this dialog shows the server's own message.
                CommonUtils.createSingleDialog(mContext, "提示",
                        re.getMessage(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                MyApplication.getApplication().cleanUser();
                                CommonUtils.startActivity(mContext,
                                        LoginActivity.class, new Bundle(), true);
                                EventBus.getDefault().post(new CloseEvent());
                                mContext.finish();
                            }
                        });
                return;
            } else {
                // For any other status, success goes to httpSuccess; a failure is shown as a toast
                // and handed to httpFailed.
                if (re.isSucces()) {
                    httpSuccess(re, msg.what);
                } else {
                    // Status -1 gets a fixed connectivity toast. Any other failure shows the
                    // server message, or a generic retry text when that message is blank.
                    if (-1 == re.getStatus()) {
                        ToastUtil.show(mContext, "访问服务器失败,请检查网络后重试!");
                    } else {
                        ToastUtil
                                .show(mContext, StringUtils.isBlank(re
                                        .getMessage()) ? "数据错误,请重试!" : re
                                        .getMessage());
                    }
                    // Reached for every failed reply except the three session-ending statuses,
                    // after the toast.
                    httpFailed(re, msg.what);
                }
            }
        }
    };

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        ViewUtils.inject(this);
        setSysStatusBar();

        // 注册EventBus总线
        EventBus.getDefault().register(this);

        mContext = this;

        setTitleView(title, left, right);

        // 注入字体样式
        title.setTypeface(((InApplication) InApplication.getApplication())
                .getFont());
    }

    /**
     * On API 19 and above, makes the status and navigation bars translucent and colours them with
     * R.color.title through SystemBarTintManager. On older versions it does nothing.
     */
    public void setSysStatusBar() {
        // Android 4.4 以上设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window window = getWindow();
            // 透明状态栏
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            String brand = Build.BRAND;
            mTintManager = new SystemBarTintManager(this);
            // 设置一个颜色给系统栏
            mTintManager.setTintColor(getResources().getColor(R.color.title));
            // 启用状态栏着色
            mTintManager.setStatusBarTintEnabled(true);

            // 魅族手机不启用导航栏着色
            if (!"Meizu".equals(brand)) {
                // 启用导航栏着色
                mTintManager.setNavigationBarTintEnabled(true);
            }

            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    // 设置公共 标题
    protected void setTitleView(TextView title, Button left, Button right) {

        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);

        right.setOnClickListener(this);
        right.setVisibility(View.VISIBLE);
        right.setText("");
    }

    // 设置活动主体标题
    protected void setTitle(String head) {
        title.setText(head);
    }

    // 设置活动标题 左右操作一起
    protected void setTitle(String head, int leftId,
            View.OnClickListener leftListener, int rightId,
            View.OnClickListener rightListener) {

        setTitle(head);

        left.setVisibility(View.VISIBLE);
        left.setBackgroundResource(leftId);
        left.setOnClickListener(leftListener);

        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(rightId);
        right.setOnClickListener(rightListener);
    }

    // 顶部左侧设置
    protected void setTitleWithLeftView(String head, int resId) {
        setTitleWithLeftView(head, resId, this);
    }

    protected void setTitleWithLeftView(String head, int resId,
            View.OnClickListener listener) {

        setTitle(head);

        left.setVisibility(View.VISIBLE);
        left.setBackgroundResource(resId);
        left.setOnClickListener(listener);
    }

    // 顶部右侧设置
    protected void setTitleWithRightView(String head, int resId) {
        setTitleWithRightView(head, resId, this);
    }

    protected void setTitleWithRightView(String head, int resId,
            View.OnClickListener listener) {

        setTitle(head);

        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(resId);
        right.setOnClickListener(listener);
        // Clears any text left by the text-button variant so that only the background shows.
        right.setText("");
    }

    // 顶部右侧设置
    protected void setRightView(int resId, View.OnClickListener listener) {

        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(resId);
        right.setOnClickListener(listener);
        right.setText("");
    }

    // 顶部右侧设置
    protected void setRightView(String rightStr, View.OnClickListener listener) {

        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(getResources().getColor(
                android.R.color.transparent));
        right.setText(rightStr);
        right.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {

        // Buttons are matched by identity with the injected fields. Views wired with other
        // listeners never reach this method.
        if (v == left) { // 左侧Button
            doShare();
        } else if (v == right) {
            // 呼叫客服
            Uri uri = Uri.parse("tel:5550100");
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        }
    }

    // EventBus 事件响应
    public void onEvent(BaseActivity event) {
    }

    // 关闭所有Activity
    public void onEvent(CloseEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {

        // Unregistering before super stops events from reaching a screen that is being destroyed.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /** 网络请求成功 */
    public void httpSuccess(ReturnEntity ret, int requestCode) {
    }

    /** 网络请求失败 */
    public void httpFailed(ReturnEntity ret, int requestCode) {
    }

    /**
     * Opens the share panel with three targets, the launcher icon as image, and a fixed link, text
     * and title. Results go to umShareListener.
     */
    private void doShare() {

        String targetUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.talbetia.xmxc.teacher";
        String mText = "小马学车教练端－分享内容";
        String mTitle = "欢迎使用小马学车教练端";
        UMImage image = new UMImage(this, BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_launcher));

        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image)
                .withTargetUrl(targetUrl).withText(mText).withTitle(mTitle)
                .setListenerList(umShareListener).open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK. Subclasses that override this method must call super,
        // as CarDetailActivity does.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
