/*
 * Shows stored push messages and handles taps on them itself. The constructor registers the
 * adapter as the ListView's click and long-click listener and takes the database helper from
 * Constance. A tap marks the message read, saves it and shows its content in a dialog; a long
 * press asks for confirmation, then deletes the message from both the database and the backing
 * list.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.ViewHolder;
import com.sjz.framework.utils.LogUtil;
import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PushMessageAdapter extends CommonBaseListAdapter<MessageInfo>
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "PushMessageAdapter";

    /**
     * Database helper used to persist read flags and deletions; the list entries are the same
     * MessageInfo objects that are saved or deleted through it.
     */
    private DbUtils db;

    public PushMessageAdapter(Context context, List<MessageInfo> list, ListView listView) {
        super(context, list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        db = Constance.getDbUtil(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext,
                convertView, parent, R.layout.adapter_message, position);
        MessageInfo msg = list.get(position);
        TextView tvTitle = holder.getView(R.id.iv_msg_title);
        tvTitle.setText(msg.title);
        TextView tvSendTime = holder.getView(R.id.iv_msg_send_time);
        try {
            // A failure while formatting the send time is swallowed, leaving the text view as it
            // was.
            tvSendTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(msg.sendTime));
        } catch (Exception e) {

        }
        ImageView icon = holder.getView(R.id.iv_msg_icon);
        int resId = R.drawable.mail3;
        // An isRead of 0 shows the unread icon; any other value shows the read one.
        if (msg.isRead == 0)
            resId = R.drawable.mail;
        icon.setImageResource(resId);
        return holder.getConvertView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MessageInfo msg = list.get(position);
        ViewHolder holder = ViewHolder.get(mContext,
                view, parent, R.layout.adapter_message, position);
        // The flag is changed in memory before saving; if saveOrUpdate throws, the icon and dialog
        // are skipped and only a log entry is written, though the object already reads as read.
        msg.isRead = 1;
        try {
            db.saveOrUpdate(msg);
            // The icon is updated directly on the tapped row instead of calling
            // notifyDataSetChanged.
            ImageView icon = holder.getView(R.id.iv_msg_icon);
            icon.setImageResource(R.drawable.mail3);
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle(R.string.message);
            b.setMessage(msg.content);
            b.setNegativeButton(R.string.enter, null);
            b.show();
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        b.setTitle(R.string.hint)
                .setMessage(R.string.hint_delete_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MessageInfo msg = list.get(position);
                        try {
                            // The database row is removed first; the list entry is removed and the
                            // view refreshed only if that succeeds, so a failed delete leaves both
                            // intact.
                            db.delete(msg);
                            list.remove(msg);
                            Toast.makeText(mContext, R.string.delete_message_success, Toast.LENGTH_SHORT).show();
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            Toast.makeText(mContext, R.string.delete_message_fail, Toast.LENGTH_SHORT).show();
                            LogUtil.e(TAG, "", e);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        b.show();
        // Returning true consumes the long press, so the ListView does not also deliver an item
        // click for it.
        return true;
    }
}
