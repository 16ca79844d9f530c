package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;

import com.talbetia.xmxc.teacher.bean.Course;

import java.util.List;

/**
 * Course content rows: CourseListAdapter's rows of course names.
 */
public class CourseAdapter extends CourseListAdapter {

    public CourseAdapter(Context context, List<Course> list) {
        super(context, list);
    }
}
