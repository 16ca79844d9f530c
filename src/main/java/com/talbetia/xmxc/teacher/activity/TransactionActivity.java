/*
 * Shows a monthly statement as an expandable list. onCreate starts on the current year and month,
 * and goDate then clears the old data and requests the groups for the chosen month; httpSuccess
 * fills the groups and sums three totals from them. The first click on a group asks for that
 * group's detail records. The reply is stored in children under the group position kept in pos,
 * and the group is then expanded. The shared list and children objects are changed in place, so
 * the adapter built around them shows each change after notifyDataSetChanged.
 */
package com.talbetia.xmxc.teacher.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.TimeUtil;
import com.sjz.framework.view.pickerview.TimePickerView;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.TransactionExpandableListViewAdapter;
import com.talbetia.xmxc.teacher.bean.TransactionBean;
import com.talbetia.xmxc.teacher.bean.TransactionBeanInfo;
import com.talbetia.xmxc.teacher.business.TrainerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_transaction)
public class TransactionActivity extends BaseActivity implements
		ExpandableListView.OnGroupClickListener {
	private static final String tag = TransactionActivity.class
			.getSimpleName();

	@ViewInject(R.id.money_income)
	private TextView money_income;
	@ViewInject(R.id.money_pay)
	private TextView money_pay;
	@ViewInject(R.id.money_outcome)
	private TextView money_outcome;

	@ViewInject(R.id.year)
	private TextView year;
	@ViewInject(R.id.month)
	private TextView month;

	@ViewInject(R.id.listview)
	private ExpandableListView listView;

	/**
	 * Detail records keyed by group position. They are filled one group at a time as groups are
	 * first opened, and emptied whenever the month changes.
	 */
	private Map<Integer, List<TransactionBeanInfo>> children = new HashMap<Integer, List<TransactionBeanInfo>>();
	private List<TransactionBean> list = new ArrayList<TransactionBean>();
	private String yearStr;
	private String monthStr;
	private TransactionExpandableListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleWithLeftView("对账单",
				R.drawable.top_back_selector, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TransactionActivity.this.finish();
					}
				});

		// The adapter gets the same list and map instances that the rest of the class changes in
		// place; they are never replaced.
		adapter = new TransactionExpandableListViewAdapter(this, list, children);
		listView.setGroupIndicator(null);
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(this);
		yearStr = TimeUtil.getNowDateStr("yyyy");
		monthStr = TimeUtil.getNowDateStr("MM");
		year.setText(getString(R.string.year_transction,
				TimeUtil.getNowDateStr("yyyy")));
		month.setText(TimeUtil.getNowDateStr("MM"));
		goDate();
	}

	@OnClick(R.id.time)
	public void selectTime(View v) {
		TimePickerView pwTime;
		Date date = new Date();
		pwTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);

		// Date.getYear counts from 1900, so adding 1900 gives the current calendar year as the
		// picker's upper bound.
		pwTime.setRange(2015, date.getYear() + 1900);
		pwTime.setCyclic(false);

		pwTime.showAtLocation(
				findViewById(R.id.root),
				Gravity.BOTTOM, 0, 0, date);

		pwTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				// Calendar.MONTH starts at 0, so March (2) becomes 3, and monthStr is "3" here.
				int iMonth = cal.get(Calendar.MONTH) + 1;
				yearStr = String.valueOf(cal.get(Calendar.YEAR));
				monthStr = String.valueOf(iMonth);
				month.setText(monthStr);
				year.setText(getString(R.string.year_transction, yearStr));
				goDate();

			}
		});
	}

	/**
	 * Emptying the list and the cached records before the request keeps the previous month's
	 * groups off screen while loading, and its records out of the new month's groups.
	 */
	private void goDate() {
		list.clear();
		children.clear();
		adapter.notifyDataSetChanged();
		ProgressDialogUtil.showProgress(mContext, R.string.tip_loading);
		TrainerManager.get_bill_info(yearStr, monthStr, handler);
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		// The totals stay at zero when the reply is null or empty, so the labels then show "0.00".
		double totalAmount = 0;
		double debit = 0;
		double amount = 0;
		switch (requestCode) {
		case 9018:
			// A reply with code 9018 is read as the list of monthly groups.
			List<TransactionBean> transactionBeans = (List<TransactionBean>) Handler_Json
					.JsonToBean(TransactionBean.class, ret.getData());
			if (null != transactionBeans && !transactionBeans.isEmpty()) {
				list.clear();
				list.addAll(transactionBeans);
				adapter.notifyDataSetChanged();
				for (TransactionBean bean : transactionBeans) {
					totalAmount += bean.getTotalAmount();
					debit += bean.getDebit();
					// Amount arrives as a string and is parsed before it is added; for example,
					// "12.5" and "7.25" sum to 19.75, shown as "19.75".
					amount += Double.parseDouble(bean.getAmount());
				}
			}
			money_income.setText(String.format("%.2f", totalAmount));
			money_pay.setText(String.format("%.2f", amount));
			money_outcome.setText(String.format("%.2f", debit));
			break;
		case 9019:
			// A reply with code 9019 holds the detail records for the group whose click set pos.
			List<TransactionBeanInfo> beans = (List<TransactionBeanInfo>) Handler_Json
					.JsonToBean(TransactionBeanInfo.class, ret.getData());
			if (null != beans && !beans.isEmpty()) {
				// Only a non-empty reply is cached, so a group that returned nothing sends the
				// request again on its next click.
				children.put(pos, beans);
				year.setFocusable(true);
				year.setFocusableInTouchMode(true);
				year.requestFocus();
				listView.expandGroup(pos);
			}
			break;

		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Once a group's details are cached, returning false lets the list expand or collapse it
		// normally.
		if (null != children.get(groupPosition)) {
			return false;
		} else {
			pos = groupPosition;
		}
		ProgressDialogUtil.showProgress(mContext, R.string.tip_loading);
		TrainerManager.get_trainer_money_history(
				list.get(groupPosition).getHistoryIds(), handler);
		// Returning true consumes the click, so the group only expands after the 9019 reply
		// arrives.
		return true;
	}

	/**
	 * Index of the group whose detail request is pending. It is written in onGroupClick and read
	 * when the 9019 reply comes in.
	 */
	int pos;
}
