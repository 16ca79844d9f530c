/*
 * Shows one announcement. It reads the MessageAd that MessageAdListActivity puts under the "info"
 * extra, fills the name, creation-time and message views, and gives the title a back button that
 * finishes the screen.
 */
package com.talbetia.xmxc.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sjz.framework.utils.TimeUtil;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.MessageAd;

@ContentView(R.layout.activity_message_ad_detail)
public class MessageAdDetailActivity extends BaseActivity {

    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.message)
    private TextView message;

    private MessageAd bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleWithLeftView("公告详情", R.drawable.top_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bean = (MessageAd) getIntent().getSerializableExtra("info");
        name.setText(bean.getName());
        // The pattern yyyy-MM-dd HH:mm formats the time to the minute, so seconds are dropped.
        time.setText(TimeUtil.date2Str(bean.getCreateDate(), "yyyy-MM-dd HH:mm"));
        message.setText(bean.getMessage());
    }

}
