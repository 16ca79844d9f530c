package com.sjz.framework;

import android.app.Application;

import com.sjz.framework.bean.BUserEntity;
import com.sjz.framework.utils.JsonUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.sjz.framework.utils.StringUtils;

/**
 * Application base: holds the logged-in user, loaded from the JSON stored under "USER".
 */
public class MyApplication extends Application {

    private static MyApplication application;

    private BUserEntity user;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        initUser();
    }

    public static MyApplication getApplication() {
        return application;
    }

    /** The logged-in user, or null when nobody is logged in. */
    public static BUserEntity getLoginUser() {
        return application == null ? null : application.user;
    }

    /** Reloads the user from the stored "USER" JSON; blank or unreadable JSON means no user. */
    public void initUser() {
        String json = SharedPreferencesUtil.getString("USER", null);
        BUserEntity u = null;
        if (StringUtils.isNotBlank(json)) {
            try {
                u = JsonUtil.jsonStringToObj(json, BUserEntity.class);
            } catch (Exception e) {
                u = null;
            }
        }
        user = u;
    }

    /** Forgets the logged-in user (the remembered login name stays). */
    public void cleanUser() {
        SharedPreferencesUtil.putString("USER", null);
        user = null;
    }

    public boolean isLogon() {
        return user != null;
    }
}
