/*
 * Lists rating categories, each with its label from getValue and a RatingBar set to the item's
 * number.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.response.QuantizeType;

import java.util.List;

public class OrderCommentAdapter extends CommonBaseListAdapter<QuantizeType> {
	
	public OrderCommentAdapter(Context context, List<QuantizeType> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = getInflater().inflate(R.layout.adapter_order_feedback, parent, false);
		}
		
		final QuantizeType t = list.get(position);
		
		TextView name = CommonViewHolder.get(convertView, R.id.name);
		name.setText(t.getValue());
		
		RatingBar rating = CommonViewHolder.get(convertView, R.id.rating);
		// No change listener is attached, so the row shows a stored rating but never writes one
		// back to the item.
		rating.setRating(t.getNumber());
		
		return convertView;
	}

}
