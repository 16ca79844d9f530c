/*
 * Requests one list of income detail records when the screen opens and shows them in a ListView. A
 * reply with request code 9024 replaces the displayed records. A parse error or a failed request
 * shows the same toast.
 */
package com.talbetia.xmxc.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.JsonUtil;
import com.sjz.framework.utils.LogUtil;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.ToastUtil;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.TransactionListAdapter;
import com.talbetia.xmxc.teacher.bean.TransactionBeanInfo;
import com.talbetia.xmxc.teacher.business.TrainerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_transaction_list)
public class TransactionListActivity extends BaseActivity {

	private static final String TAG = TransactionListActivity.class
			.getSimpleName();

	@ViewInject(R.id.lv_transaction_list)
	private ListView listView;
	private TransactionListAdapter adapter;
	/**
	 * The adapter is first built with this empty list and is handed each replacement list through
	 * setList.
	 */
	private List<TransactionBeanInfo> list = new ArrayList<TransactionBeanInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleWithLeftView("收入明细", R.drawable.top_back_selector,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TransactionListActivity.this.finish();
					}
				});

		ProgressDialogUtil.showProgress(mContext, R.string.tip_loading, true,
				false);
		TrainerManager.getTransactionList(handler);

		adapter = new TransactionListAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		super.httpSuccess(ret, requestCode);

		switch (requestCode) {
		case 9024:
			try {
				// jsonStringToList returns a new list rather than filling the old one, so the
				// adapter has to be given the new reference before it is refreshed.
				list = JsonUtil.jsonStringToList(ret.getData(),
						TransactionBeanInfo.class);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} catch (IOException e) {
				// When parsing fails, the message is logged and the list keeps its earlier
				// contents.
				LogUtil.e(TAG, e.getMessage());
				ToastUtil.show(mContext, "获取对账单明细失败");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void httpFailed(ReturnEntity ret, int requestCode) {
		super.httpFailed(ret, requestCode);
		// A failed request shows the same message as a parse error, so the user sees one error for
		// both cases.
		ToastUtil.show(mContext, "获取对账单明细失败");
	}
}
