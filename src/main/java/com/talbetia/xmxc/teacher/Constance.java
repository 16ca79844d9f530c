package com.talbetia.xmxc.teacher;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.sjz.framework.base.BaseHttpManager;
import com.sjz.framework.utils.StringUtils;

public class Constance {

    /** A server file path as a full URL on the server; blank text and full URLs stay as they are. */
    public static String getImageUrl(String path) {
        if (StringUtils.isBlank(path) || path.startsWith("http")) {
            return path;
        }
        return BaseHttpManager.getServer() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The app's local database. */
    public static DbUtils getDbUtil(Context context) {
        return DbUtils.create(context);
    }
}
