/*
 * Lists MessageAd entries by name, with the creation time formatted to the minute through
 * TimeUtil.date2Str.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.sjz.framework.utils.TimeUtil;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.MessageAd;

import java.util.List;

public class MessageAdAdapter extends CommonBaseListAdapter<MessageAd> {
	
	public MessageAdAdapter(Context context, List<MessageAd> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = getInflater().inflate(R.layout.adapter_message_ad, parent, false);
		}
		
		final MessageAd t = list.get(position);
		
		TextView name = CommonViewHolder.get(convertView, R.id.name);
		name.setText(t.getName());
		
		TextView time = CommonViewHolder.get(convertView, R.id.time);
		// The pattern drops seconds, so two messages created in the same minute show the same
		// time.
		time.setText(TimeUtil.date2Str(t.getCreateDate(), "yyyy-MM-dd HH:mm"));
		
		return convertView;
	}

}
