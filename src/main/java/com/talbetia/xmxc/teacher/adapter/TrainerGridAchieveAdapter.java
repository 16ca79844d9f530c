/*
 * Shows the statistics tiles of a grid, one per TrainerAchieve, where only the tile's position
 * picks what it shows: the first tile shows teaching hours and every later tile shows the order
 * count.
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
import com.talbetia.xmxc.teacher.bean.TrainerAchieve;

import java.util.List;

/**
 * <P>
 * 统计页面数据统计顶部适配器
 * 
 */
public class TrainerGridAchieveAdapter extends CommonBaseListAdapter<TrainerAchieve> {

	public TrainerGridAchieveAdapter(Context context, List<TrainerAchieve> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.adapter_trainer_grid_achieve, parent, false);
		}
		TrainerAchieve t = list.get(position);
		ImageView view = CommonViewHolder.get(convertView, R.id.course_status);
		TextView course = CommonViewHolder.get(convertView, R.id.course);
		TextView course_result = CommonViewHolder.get(convertView, R.id.course_result);
		// The position chooses the field, not the item, so a list of two entries shows
		// getTotalTime() of the first and getTotalOrderNumber() of the second; both texts are set
		// on every call because recycled views keep their old text.
		if (position == 0) {
			course.setText("授课时长(小时)");
			course_result.setText(t.getTotalTime() );
		} else {
			course.setText("陪练订单数(条)");
			course_result.setText(t.getTotalOrderNumber() );
		}
		return convertView;
	}
	

}
