/*
 * Shows server HTML in a WebView. When the extra "which" is "about", it sets a titled header whose
 * back button finishes the screen, shows a progress dialog and requests the about text through
 * CommonManager with the shared handler. httpSuccess then loads whatever data the reply carries.
 */
package com.talbetia.xmxc.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.business.CommonManager;

/**
 * Shows server text; extra "which" = "about" loads the about text.
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.web)
    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("about".equals(getIntent().getStringExtra("which"))) {
            setTitleWithLeftView("关于我们", R.drawable.top_back_selector, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ProgressDialogUtil.showProgress(mContext, R.string.tip_loading);
            CommonManager.getAbout(handler);
        }
    }

    @Override
    public void httpSuccess(ReturnEntity ret, int requestCode) {
        // A reply with no data loads an empty page rather than null. Every request code loads into
        // the same view.
        String data = ret.getData() == null ? "" : ret.getData();
        web.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }
}
