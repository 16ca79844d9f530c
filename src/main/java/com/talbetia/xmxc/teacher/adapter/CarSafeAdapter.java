/*
 * Lists insurance types, each with its name and a checkbox image that reflects the item's selected
 * flag; the adapter only draws the flag and never changes it.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.response.InsuranceType;

import java.util.List;

public class CarSafeAdapter extends CommonBaseListAdapter<InsuranceType> {
	
	public CarSafeAdapter(Context context, List<InsuranceType> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = getInflater().inflate(R.layout.adapter_car_safe, parent, false);
		}
		
		final InsuranceType t = list.get(position);
		
		TextView name = CommonViewHolder.get(convertView, R.id.name);
		name.setText(t.getName());
		
		ImageView check = CommonViewHolder.get(convertView, R.id.check);
		// Both branches set the image, so a recycled row never keeps the check state of the item
		// it showed before.
		if(t.isSelected()) {
			check.setImageResource(R.drawable.chk_on);
		} else {
			check.setImageResource(R.drawable.chk);
		}
		
		return convertView;
	}

}
