/*
 * Lets a trainer view and edit which slots (morning, afternoon, night) are marked in a work group
 * and a non-work group of checkboxes. onCreate loads the saved slots with request code 0, and
 * httpSuccess copies a non-empty reply into list and ticks the matching boxes through initCheck.
 * The title's right button toggles edit mode through hasEdit and, while editing, calls submit,
 * which sends every checked box with request code 1. The code-1 reply turns editing off again. The
 * two tabs ll_1 and ll_2 choose which group of checkboxes is visible.
 */
package com.talbetia.xmxc.teacher.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.RecOrderTimeSet;
import com.talbetia.xmxc.teacher.business.TrainerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作时间设置
 */
@ContentView(R.layout.activity_order_set)
public class RecOrderTimeActivity extends BaseActivity {

	@ViewInject(R.id.ll_1)
	private TextView ll_1;
	@ViewInject(R.id.ll_2)
	private TextView ll_2;

	@ViewInject(R.id.ll_bar)
	private LinearLayout ll_bar;
	/**
	 * Tab last styled by setImageAndText; it starts null, so the first tab click always applies
	 * its styling.
	 */
	private TextView curSelected;

	@ViewInject(R.id.morning)
	private CheckBox morning;

	@ViewInject(R.id.n_morning)
	private CheckBox n_morning;

	@ViewInject(R.id.afternoon)
	private CheckBox afternoon;

	@ViewInject(R.id.n_afternoon)
	private CheckBox n_afternoon;

	@ViewInject(R.id.night)
	private CheckBox night;

	@ViewInject(R.id.n_night)
	private CheckBox n_night;

	@ViewInject(R.id.work_ll)
	private LinearLayout work_ll;

	@ViewInject(R.id.nowork_ll)
	private LinearLayout nowork_ll;

	/**
	 * Slots from the last non-empty load reply; initCheck reads them.
	 */
	private List<RecOrderTimeSet> list = new ArrayList<RecOrderTimeSet>();

	/**
	 * Starts false, so the right button first reads "修改".
	 */
	private boolean hasEdit;// 是否可编辑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleWithLeftView("接单时间", R.drawable.top_back_selector, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setStatus();
		ProgressDialogUtil.showProgress(mContext, R.string.tip_loading, true, false);
		// Request code 0 routes the reply to case 0 of httpSuccess.
		TrainerManager.get_trainer_time(0, handler);
	}

	/**
	 * The label and listener are fixed when set, so this must be called again after every change
	 * to hasEdit. A click while editing only submits: hasEdit stays true until the code-1 reply,
	 * so the boxes stay enabled while saving.
	 */
	public void setStatus() {
		setRightView(hasEdit ? "保存" : "修改", new View.OnClickListener() {
			public void onClick(View v) {
				if (hasEdit) {
					submit();
				} else {// 可编辑
					hasEdit = true;
					setStatus();
				}
				// Runs after the branch, so entering edit mode enables all six boxes at once.
				morning.setEnabled(hasEdit);
				afternoon.setEnabled(hasEdit);
				night.setEnabled(hasEdit);
				n_morning.setEnabled(hasEdit);
				n_afternoon.setEnabled(hasEdit);
				n_night.setEnabled(hasEdit);
			}
		});
	}

	/**
	 * Builds the selection from the boxes' current state, not from list. For example, morning plus
	 * n_night checked gives (WORK, MORNING) and (NOWORK, NIGHT). With nothing checked, an empty
	 * list is still sent.
	 */
	protected void submit() {
		List<RecOrderTimeSet> select = new ArrayList<RecOrderTimeSet>();
		if (morning.isChecked()) {
			select.add(new RecOrderTimeSet(RecOrderTimeSet.WORK, RecOrderTimeSet.MORNING));
		}
		if (afternoon.isChecked()) {
			select.add(new RecOrderTimeSet(RecOrderTimeSet.WORK, RecOrderTimeSet.AFTERNOON));
		}
		if (night.isChecked()) {
			select.add(new RecOrderTimeSet(RecOrderTimeSet.WORK, RecOrderTimeSet.NIGHT));
		}
		if (n_morning.isChecked()) {
			select.add(new RecOrderTimeSet(RecOrderTimeSet.NOWORK, RecOrderTimeSet.MORNING));
		}
		if (n_afternoon.isChecked()) {
			select.add(new RecOrderTimeSet(RecOrderTimeSet.NOWORK, RecOrderTimeSet.AFTERNOON));
		}
		if (n_night.isChecked()) {
			select.add(new RecOrderTimeSet(RecOrderTimeSet.NOWORK, RecOrderTimeSet.NIGHT));
		}
		ProgressDialogUtil.showProgress(mContext, R.string.tip_submit, true, false);
		TrainerManager.set_trainer_time(select, 1, handler);
	}

	/**
	 * 0 获取时间成功/1修改时间成功
	 */
	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		switch (requestCode) {
		case 0:
			List<RecOrderTimeSet> tt = (List<RecOrderTimeSet>) Handler_Json.JsonToBean(RecOrderTimeSet.class, ret.getData());
			// A null or empty reply leaves list and the checkboxes as they were.
			if (tt != null && tt.size() > 0) {
				list.clear();
				list.addAll(tt);
				initCheck();
			}
			break;
		case 1:
			CommonUtils.showMessage(R.string.tip_submit_ok, this);
			// Leaves edit mode: the label returns to "修改" and all boxes are disabled.
			hasEdit = false;
			setStatus();
			morning.setEnabled(hasEdit);
			afternoon.setEnabled(hasEdit);
			night.setEnabled(hasEdit);
			n_morning.setEnabled(hasEdit);
			n_afternoon.setEnabled(hasEdit);
			n_night.setEnabled(hasEdit);
			break;
		default:
			break;
		}
	}

	@OnClick({ R.id.ll_1, R.id.ll_2 })
	public void click_btn(View v) {
		setImageAndText(v);

	}

	private void setImageAndText(View v) {
		// Clicking the tab already shown does nothing.
		if (curSelected != v) {
			switch (v.getId()) {
			case R.id.ll_2:
				ll_bar.setBackgroundResource(R.drawable.tab_bg02);
				ll_1.setTextColor(Color.parseColor(getString(R.color.black)));
				ll_2.setTextColor(Color.parseColor(getString(R.color.white)));
				work_ll.setVisibility(View.GONE);
				nowork_ll.setVisibility(View.VISIBLE);
				break;
			// Reached for ll_1; it shows the work group.
			default:
				ll_bar.setBackgroundResource(R.drawable.tab_bg01);
				ll_1.setTextColor(Color.parseColor(getString(R.color.white)));
				ll_2.setTextColor(Color.parseColor(getString(R.color.black)));
				nowork_ll.setVisibility(View.GONE);
				work_ll.setVisibility(View.VISIBLE);
				break;
			}
			curSelected = (TextView) v;
		}
	}

	/**
	 * Only ever checks boxes, never unchecks them. Any time type other than MORNING or AFTERNOON
	 * ticks a night box, and any work type other than WORK goes to the non-work group. getWorkType
	 * and getTimeType must be non-null because equals is called on them.
	 */
	private void initCheck() {
		for (RecOrderTimeSet os : list) {
			String type = os.getTimeType();
			if (os.getWorkType().equals(RecOrderTimeSet.WORK)) {
				if (type.equals(RecOrderTimeSet.MORNING)) {
					morning.setChecked(true);
				} else if (type.equals(RecOrderTimeSet.AFTERNOON)) {
					afternoon.setChecked(true);
				} else {
					night.setChecked(true);
				}
			} else {// 不工作日
				if (type.equals(RecOrderTimeSet.MORNING)) {
					n_morning.setChecked(true);
				} else if (type.equals(RecOrderTimeSet.AFTERNOON)) {
					n_afternoon.setChecked(true);
				} else {
					n_night.setChecked(true);
				}

			}
		}
	}

}
