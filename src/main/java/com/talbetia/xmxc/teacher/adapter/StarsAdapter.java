/*
 * Renders a list of rating rows, each a text label plus five star icons, where the first
 * getCount() icons get the star_1 drawable and the rest get star_0. Both drawables are loaded once
 * in the constructor and shared by every row.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.StarItemEntity;

import java.util.List;

/**
 * <p>
 * 评价星级适配器
 * 
 */
public class StarsAdapter extends CommonBaseListAdapter<StarItemEntity> {
	
	/**
	 * getView assigns star0 to unfilled positions and star1 to filled ones, so both must be loaded
	 * before the first row is bound.
	 */
	private Drawable star0,star1;
	
	public StarsAdapter(Context context, List<StarItemEntity> list) {
		super(context, list);
		star0 = mContext.getResources().getDrawable(R.drawable.star_0);
		star1 = mContext.getResources().getDrawable(R.drawable.star_1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.adapter_stars, parent, false);
		}
		StarItemEntity star = list.get(position);
		
		TextView tv_stars_label = CommonViewHolder.get(convertView, R.id.tv_stars_label);
		tv_stars_label.setText(star.getLabel() );
		ImageView star_00 = CommonViewHolder.get(convertView, R.id.star_00);
		ImageView star_01 = CommonViewHolder.get(convertView, R.id.star_01);
		ImageView star_02 = CommonViewHolder.get(convertView, R.id.star_02);
		ImageView star_03 = CommonViewHolder.get(convertView, R.id.star_03);
		ImageView star_04 = CommonViewHolder.get(convertView, R.id.star_04);
		// The array order fixes which icon counts as star number i, so both loops below index from
		// star_00 upward.
		ImageView[] stars = {star_00, star_01, star_02, star_03, star_04};
		int count = star.getCount();
		// Capped at five so a count above 5 fills all stars without indexing past the array; count
		// 3 fills stars 0 to 2.
		for (int i = 0; i < count && i < 5; i++) {
			stars[i].setImageDrawable(star1);
		}
		// Walks back from the last icon and stops at index count, so count 3 empties stars 4 and
		// 3; both loops are needed because a recycled convertView keeps the drawables of its
		// previous row.
		for (int i = 4; i >= count && i > -1; i--) {
			stars[i].setImageDrawable(star0);
		}
		return convertView;
	}
	
}
