/*
 * Shows push messages stored in the local xUtils database for the account saved as LOGIN_NAME.
 * They load 30 at a time, newest first, as the user pulls up. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, inserts live messages from MyPushMessageReceiver and re-sorts
 * them with the comparator. The title's right button asks for confirmation; this class's dialog
 * onClick then deletes that account's stored messages and empties the list.
 */
package com.talbetia.xmxc.teacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.utils.LogUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.sjz.framework.view.swipe.SwipyRefreshLayoutDirection;
import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.PushMessageAdapter;
import com.talbetia.xmxc.teacher.bean.MessageInfo;
import com.talbetia.xmxc.teacher.receiver.MyPushMessageReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p/>
 * 推送的消息列表
 */
@ContentView(R.layout.activity_message_list)
public class MessageListActivity extends BaseRefreshActivity
        implements DialogInterface.OnClickListener {

    private static final String PUSH_MESSAGE_ACTION = MyPushMessageReceiver.PUSH_MESSAGE_BROADCAST_ACTION_PREFIX
            + MyPushMessageReceiver.MessageType.MESSAGE;

    private static final String TAG = "MessageListActivity";

    private PushMessageAdapter adapter;

    @ViewInject(R.id.lv_msg_list)
    private ListView msgList;

    private DbUtils db;

    /**
     * Wrapped with Collections.synchronizedList. The receiver and paging both change it in place,
     * and the adapter holds this same instance.
     */
    private List<MessageInfo> msgs = Collections.synchronizedList(new ArrayList<MessageInfo>());

    private BroadcastReceiver msgReceiver;

    /**
     * Row offset for the next database page. It grows by pageSize after each query that returns,
     * so pages start at 0, 30, 60 and so on.
     */
    private int index = 0;

    private int pageSize = 30;

    private Comparator<MessageInfo> comparator = new Comparator<MessageInfo>() {

        @Override
        public int compare(MessageInfo lhs, MessageInfo rhs) {
            // A later sendTime sorts first. When two times are equal, the larger _id comes first.
            int compare = rhs.sendTime.compareTo(lhs.sendTime);
            if (compare == 0) {//新的数据排在数据集前面
                compare = rhs._id.compareTo(lhs._id);
            }
            return compare;
        }

    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setTitleWithLeftView("消息中心", R.drawable.top_back_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        msgReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (PUSH_MESSAGE_ACTION.equals(intent.getAction())
                        && intent.getExtras() != null
                        && intent.getExtras().getSerializable(MyPushMessageReceiver.MESSAGE_BUNDLE_KEY) != null) {
                    MessageInfo msg = (MessageInfo) intent.getExtras().getSerializable(MyPushMessageReceiver.MESSAGE_BUNDLE_KEY);
                    // Messages without a positive _id are ignored.
                    if (msg._id != null && msg._id > 0) {
                        // The message is added at the head and then the list is sorted, so its
                        // final position depends only on the comparator.
                        msgs.add(0, msg);
                        Collections.sort(msgs, comparator);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        };

        registerReceiver(msgReceiver, new IntentFilter(PUSH_MESSAGE_ACTION));

        adapter = new PushMessageAdapter(this, msgs, msgList);

        db = Constance.getDbUtil(mContext);

        msgList.setAdapter(adapter);

        // The first page loads through the bottom branch, starting at offset 0.
        onRefresh(SwipyRefreshLayoutDirection.BOTTOM);

    }

    @Override
    @SuppressLint("NewApi")
    protected void setTitleView(TextView title, Button left, Button right) {
        left.setBackgroundResource(R.drawable.top_back_selector);
        // setBackground exists only from API 16, so older devices keep the right button's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            right.setBackground(null);
        }
        right.setText(R.string.clear_all);
    }

    @OnClick(R.id.fl_left_container)
    public void goBack(View v) {
        finish();
    }

    @OnClick(R.id.fl_right_container)
    public void clearMessage(View v) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.hint)
                .setMessage(R.string.hint_clear_message)
                .setPositiveButton(R.string.confirm, this)
                .setNegativeButton(R.string.cancel, null);
        b.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Only rows whose userTel equals the saved login name are deleted. Messages stored for
            // other accounts stay in the database.
            db.delete(MessageInfo.class,
                    WhereBuilder.b("userTel", "=", SharedPreferencesUtil.getString("LOGIN_NAME", "")));
            msgs.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(this, R.string.clear_message_success, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.clear_message_fail, Toast.LENGTH_SHORT).show();
            LogUtil.e(TAG, "", e);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull loads nothing; the code below only stops the spinner.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            try {
                List<MessageInfo> ms = db.findAll(Selector.from(MessageInfo.class).limit(pageSize).offset(index)
                        .orderBy("sendTime", true).where("userTel", "=", SharedPreferencesUtil.getString("LOGIN_NAME", "")));
                // The offset advances by the full pageSize whatever number of rows came back.
                index += pageSize;
                if (ms != null) {
                    msgs.addAll(ms);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }
        // This line is reached in every case, including after a caught exception.
        swipyrefreshlayout.setRefreshing(false);
    }

}
