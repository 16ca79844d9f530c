/*
 * Lists courses fetched through CommonManager.getCourseList and lets the user tick any of them,
 * returning the ticked ones. Course ids passed in the comma-separated "keys" extra are checked
 * when the reply arrives, before the rows are added. Taps flip each course's check flag. Save
 * gathers every checked course into hasSelect and returns it under "course" with RESULT_OK.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.StringUtils;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.CourseListAdapter;
import com.talbetia.xmxc.teacher.bean.Course;
import com.talbetia.xmxc.teacher.business.CommonManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_course)
public class GoodCourseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.lv_homeinfo)
	private ListView listView;
	private CourseListAdapter adapter;
	private List<Course> listData = new ArrayList<Course>();
	private List<Course> hasSelect = new ArrayList<Course>();
	private String keys;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		adapter = new CourseListAdapter(mContext, listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// keys is read before the request is sent, so it is set by the time httpSuccess marks the
		// preselected courses.
		keys = getIntent().getStringExtra("keys");
		ProgressDialogUtil.showProgress(mContext, R.string.tip_loading);
		// Asks for courses with an empty first argument and a size of 100; no later request is
		// made, so the list holds only what this one reply returns.
		CommonManager.getCourseList("", 100, handler);
		setTitleWithLeftView("选择课程", R.drawable.top_back_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightView("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hasSelect is filled only here, just before finish, so it holds the courses
				// checked at the moment Save is pressed.
				for (Course c : listData) {
					if(c.isCheck()) {
						hasSelect.add(c);
					}
				}
				Intent intent = new Intent();
				intent.putExtra("course", (Serializable)hasSelect);
				setResult(RESULT_OK, intent);
				finish();
			}
		});		
		
	}
	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		List<Course> courses = (List<Course>)Handler_Json.JsonToBean(Course.class, ret.getData());
		if (courses != null && courses.size() > 0) {
			if (StringUtils.isNotBlank(keys)) {
				// Padding both sides with commas rules out partial matches: with keys "3,12", the
				// padded string ",3,12," contains ",12," but not ",1,", so course 1 stays
				// unchecked.
				for (Course c : courses) {
					// A course is preselected when its id is one of the comma-separated keys.
					if (("," + keys + ",").indexOf("," + c.getId() + ",") != -1) {
						c.setCheck(true);
					} 
				}
			}
			// Courses are appended to listData, which the adapter was given; a null or empty reply
			// leaves the list unchanged.
			listData.addAll(courses);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Course course = listData.get(position);
		if (course.isCheck()) {
			course.setCheck(false);
		} else {
			course.setCheck(true);
		}
		adapter.notifyDataSetChanged();
	}
}
