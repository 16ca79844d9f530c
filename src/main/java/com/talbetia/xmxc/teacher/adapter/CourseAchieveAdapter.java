/*
 * Lists course results, showing each course's name, its result type and its duration followed by
 * an hours suffix.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.Achieve;

import java.util.List;

public class CourseAchieveAdapter extends CommonBaseListAdapter<Achieve> {
	
	public CourseAchieveAdapter(Context context, List<Achieve> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.adapter_course_achieve,
					parent, false);
		}
		
		final Achieve t = list.get(position);
		
		TextView name = CommonViewHolder.get(convertView, R.id.name);
		name.setText(t.getCourseName());
		
		TextView result = CommonViewHolder.get(convertView, R.id.status);
		result.setText(t.getResultType());
		
		TextView time = CommonViewHolder.get(convertView, R.id.time);
		// The duration is concatenated as it is, so a duration of 2 shows as 2 followed by the 小时
		// suffix.
		time.setText(t.getDuration() + "小时");
		
		return convertView;
	}

}
