/*
 * Shows the courses in one list split by two tabs. Each onResume binds a new adapter to the full
 * list and requests the courses through the base handler. httpSuccess then splits the reply into
 * courseType "1" (list_1) and all other courses (list_2), and shows the list for the selected tab.
 * Tapping a tab restyles the bar, switches the text colours and swaps the adapter's list, without
 * requesting anything new.
 */
package com.talbetia.xmxc.teacher.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.Handler_Json;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.CourseAdapter;
import com.talbetia.xmxc.teacher.bean.Course;
import com.talbetia.xmxc.teacher.business.CommonManager;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends BaseFragment {
	@ViewInject(R.id.ll_bar)
	private LinearLayout ll_bar;

	@ViewInject(R.id.lv_homeinfo)
	private ListView listViewHI;

	@ViewInject(R.id.ll_1)
	private TextView ll_1;

	@ViewInject(R.id.ll_2)
	private TextView ll_2;

	/**
	 * This field is injected with the same view as ll_2, so the second tab counts as selected from
	 * the start. Tapping ll_2 before ll_1 therefore returns early and changes nothing.
	 */
	@ViewInject(R.id.ll_2)
	private TextView curSelected;

	private CourseAdapter adapter;

	private int selectIndex = 1;
	/**
	 * Holds every course from the latest reply. list_1 and list_2 are subsets of it, rebuilt on
	 * each successful reply.
	 */
	private List<Course> list = new ArrayList<Course>();
	private List<Course> list_1 = new ArrayList<Course>();
	private List<Course> list_2 = new ArrayList<Course>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_list, container, false);
		ViewUtils.inject(this, view);
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		onInit();
	}

	@OnItemClick(R.id.lv_homeinfo)
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {

	}

	/**
	 * Runs on every resume. The new adapter shows the full list until the reply arrives, and
	 * httpSuccess then switches it to the selected tab's list.
	 */
	protected void onInit() {
		adapter = new CourseAdapter(getActivity(), list);
		listViewHI.setAdapter(adapter);
		// 课程列表
		CommonManager.getCourseList("", 100, handler);
	}

	@OnClick(R.id.ll_1)
	public void ll_1(View v) {
		setImageAndText(v);
	}

	@OnClick(R.id.ll_2)
	public void ll_2(View v) {
		setImageAndText(v);
	}

	private void setImageAndText(View v) {
		// Tapping the tab that is already selected leaves the styling and the list as they are.
		if (curSelected == v) {
			return;
		}
		// Any view other than ll_2 falls to the default branch and is styled as the first tab.
		switch (v.getId()) {
		case R.id.ll_2:
			ll_bar.setBackgroundResource(R.drawable.tab_bg01);
			ll_1.setTextColor(Color.parseColor(getString(R.color.black)));
			ll_2.setTextColor(Color.parseColor(getString(R.color.white)));
			selectIndex = 2;
			break;
		default:
			ll_bar.setBackgroundResource(R.drawable.tab_bg02);
			ll_1.setTextColor(Color.parseColor(getString(R.color.white)));
			ll_2.setTextColor(Color.parseColor(getString(R.color.black)));
			selectIndex = 1;
			break;
		}
		curSelected = (TextView) v;
		// The list is chosen by the id of the tab just selected. The lists already filled by the
		// last reply are reused, with no new request.
		adapter.setList(curSelected.getId() == R.id.ll_1 ? list_1 : list_2);
	}

	/**
	 * requestCode is ignored, because this class sends only one kind of request, so every success
	 * is treated as a course list.
	 */
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		List<Course> t1 = (List<Course>) Handler_Json.JsonToBean(Course.class,
				ret.getData());
		// All three lists are cleared even when the reply is empty. setList is only called in the
		// non-empty branch, though.
		list.clear();
		list_2.clear();
		list_1.clear();
		if (t1 != null && t1.size() > 0) {
			list.addAll(t1);
			for (Course c : list) {
				// Example: the types "1", "2", "1" put two courses into list_1 and one into
				// list_2. Any value other than "1" goes to list_2.
				if(c.getCourseType().equals("1")){
					list_1.add(c);
				} else{
					list_2.add(c);
				}
			}
			adapter.setList(curSelected.getId() == R.id.ll_1 ? list_1 : list_2);
		}
	}

}
