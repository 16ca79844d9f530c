package com.talbetia.xmxc.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sjz.framework.MyApplication;
import com.talbetia.xmxc.teacher.service.GpsService;
import com.talbetia.xmxc.teacher.service.OrderLocationService;

/**
 * Launcher: a stored, logged-in user goes to the main screen with GPS reporting and today's
 * order scheduling started; anyone else to the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.getApplication().isLogon()) {
            startActivity(new Intent(this, IndexActivity.class));
            GpsService.startRequestGps(this);
            startService(new Intent(this, OrderLocationService.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
