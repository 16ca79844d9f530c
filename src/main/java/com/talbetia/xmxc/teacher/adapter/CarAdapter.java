/*
 * Shows one row per car, with its card number and a type name looked up from the car's type code.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.BCarEntity;
import com.talbetia.xmxc.teacher.bean.response.CarType;

import java.util.List;

public class CarAdapter extends CommonBaseListAdapter<BCarEntity> {
	
	public CarAdapter(Context context, List<BCarEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; both text fields are overwritten below, so no earlier
		// value survives.
		if (null == convertView) {
			convertView = getInflater().inflate(R.layout.adapter_car, parent, false);
		}
		
		final BCarEntity t = list.get(position);
		
		TextView cardNo = CommonViewHolder.get(convertView, R.id.card_no);
		cardNo.setText(t.getCarCard());
		
		TextView carType = CommonViewHolder.get(convertView, R.id.card_type);
		// The car stores a type code; CarType.getTypeNameByCode, given mContext, maps it to the
		// text shown.
		carType.setText(CarType.getTypeNameByCode(mContext, t.getCarType()));
		
		return convertView;
	}

}
