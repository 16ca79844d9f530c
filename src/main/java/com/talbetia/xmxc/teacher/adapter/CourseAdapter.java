package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.Course;

import java.util.List;

/**
 * Course content rows: the course name only (the picker's check image is hidden).
 */
public class CourseAdapter extends CommonBaseListAdapter<Course> {

    public CourseAdapter(Context context, List<Course> list) {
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

        View check = CommonViewHolder.get(convertView, R.id.check);
        check.setVisibility(View.GONE);

        return convertView;
    }

}
