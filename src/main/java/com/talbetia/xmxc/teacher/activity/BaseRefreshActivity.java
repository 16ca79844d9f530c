/*
 * Adds pull-to-refresh to the base screen. When the layout contains swipyrefreshlayout, the view
 * gets colours and this activity as its listener; subclasses supply onRefresh. Both network hooks
 * stop the refresh spinner, so subclasses that override them should call super. pageSize and
 * direction are left for subclasses to use when paging.
 */
package com.talbetia.xmxc.teacher.activity;

import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.view.swipe.SwipyRefreshLayout;
import com.sjz.framework.view.swipe.SwipyRefreshLayoutDirection;
import com.talbetia.xmxc.teacher.R;

public abstract class BaseRefreshActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener {

    // 通用实体ID
    protected String id;

    // 刷新列表,页码大小
    protected int pageSize = 20;
    protected SwipyRefreshLayoutDirection direction;

    @ViewInject(R.id.swipyrefreshlayout)
    protected SwipyRefreshLayout swipyrefreshlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The view is optional in onCreate, but the hooks below use it without a check.
        if (swipyrefreshlayout != null) {
            // 设置刷新颜色与监听
            swipyrefreshlayout.setColorSchemeResources(
                    android.R.color.holo_red_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_blue_bright);
            swipyrefreshlayout.setOnRefreshListener(this);
        }

    }

    /** 网络请求完毕(失败) */
    @Override
    public void httpFailed(ReturnEntity ret, int requestCode) {
        swipyrefreshlayout.setRefreshing(false);
    }

    /** 网络请求完毕(成功) */
    @Override
    public void httpSuccess(ReturnEntity ret, int requestCode) {
        swipyrefreshlayout.setRefreshing(false);
    }

}
