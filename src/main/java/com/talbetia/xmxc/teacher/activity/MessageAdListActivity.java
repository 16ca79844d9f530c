/*
 * Lists announcements with pull-to-refresh at both ends. A top pull reloads from the start, and a
 * bottom pull fetches the next page after the last loaded item; both call CommonManager.getMsgList
 * with request code 9020. Replies arrive in httpSuccess, which replaces or extends mLists and
 * refreshes the adapter. Tapping a row opens MessageAdDetailActivity with that item.
 */
package com.talbetia.xmxc.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.view.swipe.SwipyRefreshLayoutDirection;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.MessageAdAdapter;
import com.talbetia.xmxc.teacher.bean.MessageAd;
import com.talbetia.xmxc.teacher.business.CommonManager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_message_ad_list)
public class MessageAdListActivity extends BaseRefreshActivity {

    @ViewInject(R.id.listView)
    ListView listView;

    /**
     * The adapter holds this same list, so it is changed in place and never reassigned.
     */
    private List<MessageAd> mLists = new ArrayList<MessageAd>();
    private MessageAdAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleWithLeftView("公告列表", R.drawable.top_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new MessageAdAdapter(this, mLists);
        listView.setAdapter(adapter);

        // The first load calls onRefresh directly as a top refresh, and the spinner is switched on
        // to match.
        swipyrefreshlayout.setRefreshing(true);
        onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    @OnItemClick(R.id.listView)
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        Bundle bund = new Bundle();
        bund.putSerializable("info", mLists.get(position));
        CommonUtils.startActivity(mContext, MessageAdDetailActivity.class, bund, true);
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {//底部加载时从最后一条之后继续，否则从头加载
        this.direction = direction;
        // For example, with three items loaded, a bottom pull sends the third item's id as the
        // cursor. With none loaded it sends the empty id, just as a top pull does.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM && mLists != null && mLists.size() > 0) {
            id = mLists.get(mLists.size() - 1).getId();
        } else {
            id = "";
        }
        CommonManager.getMsgList(id, pageSize, 9020, handler);
    }

    @Override
    public void httpSuccess(ReturnEntity ret, int requestCode) {
        super.httpSuccess(ret, requestCode);
        List<MessageAd> ads = (List<MessageAd>) Handler_Json.JsonToBean(MessageAd.class, ret.getData());
        // A top refresh that returns nothing still clears the list. An empty bottom page leaves
        // the list unchanged.
        if (ads != null && ads.size() > 0) {
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                mLists.clear();
            }
            mLists.addAll(ads);
            adapter.notifyDataSetChanged();
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            mLists.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
