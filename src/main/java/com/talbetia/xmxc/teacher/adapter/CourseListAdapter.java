/*
 * Lists courses by name, each with a checkbox image drawn from the course's check flag; selection
 * is not toggled here.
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
import com.talbetia.xmxc.teacher.bean.Course;

import java.util.List;

public class CourseListAdapter extends CommonBaseListAdapter<Course> {
	
	public CourseListAdapter(Context context, List<Course> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = getInflater().inflate(R.layout.adapter_course_list, parent, false);
		}
		
		final Course t = list.get(position);
		
		TextView name = CommonViewHolder.get(convertView, R.id.name);
		name.setText(t.getName());
		
		ImageView check = CommonViewHolder.get(convertView, R.id.check);
		// Setting the image in both branches keeps a recycled row from showing the check state of
		// a previous course.
		if(t.isCheck()) {
			check.setImageResource(R.drawable.chk_on);
		} else {
			check.setImageResource(R.drawable.chk);
		}
		
		return convertView;
	}

}
