/*
 * Shows the complaint filed on one order. It takes the BOrderEntity passed under the "info" extra,
 * shows its licence at once, and asks OrderManager.getComplain for the complaint by order id while
 * a progress dialog is shown. httpSuccess parses the reply into OrderComplaintResultRes and fills
 * the five text views. httpFailed reports the error and closes the screen.
 */
package com.talbetia.xmxc.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.BOrderEntity;
import com.talbetia.xmxc.teacher.bean.response.OrderComplaintResultRes;
import com.talbetia.xmxc.teacher.business.OrderManager;

/**
 * 订单投诉
 * 
 */
@ContentView(R.layout.activity_order_complaint)
public class OrderComplaint extends BaseActivity {

	@ViewInject(R.id.license)
	private TextView license;
	@ViewInject(R.id.status)
	private TextView status;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.content)
	private TextView content;
	@ViewInject(R.id.result)
	private TextView result;

	protected BOrderEntity order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		setTitleWithLeftView("投诉查看", R.drawable.top_back_selector, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The order comes only from the intent, and its licence is shown before the request is
		// sent.
		order = (BOrderEntity) getIntent().getSerializableExtra("info");
		license.setText(order.getOrderLicence());
		ProgressDialogUtil.showProgress(mContext, R.string.tip_loading);
		OrderManager.getComplain(order.getId(), handler);
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		ProgressDialogUtil.dismissProgress();
		super.httpSuccess(ret, requestCode);
		OrderComplaintResultRes mComplaintResultRes = (OrderComplaintResultRes) Handler_Json.JsonToBean(OrderComplaintResultRes.class, ret.getData());
		// When the data does not parse into a result, the views keep their current text and only a
		// retry message is shown.
		if (mComplaintResultRes == null) {
			CommonUtils.showMessage("没有投诉信息请重试", this);
		} else {
			// The licence shown in init is replaced here by the complaint's order id.
			license.setText(mComplaintResultRes.getOrderId());
			status.setText(mComplaintResultRes.getStatusStr());
			time.setText(mComplaintResultRes.getCreateDate());
			content.setText(mComplaintResultRes.getMessage());
			result.setText(mComplaintResultRes.getResult());
		}
	}

	@Override
	public void httpFailed(ReturnEntity ret, int requestCode) {
		// The dialog is dismissed first, so it does not outlive the screen that finish then
		// closes.
		ProgressDialogUtil.dismissProgress();
		CommonUtils.showMessage("获取失败,请稍后重试", mContext);
		// The screen is finished before the base class's httpFailed runs, so the user returns to
		// the previous screen.
		this.finish();
		super.httpFailed(ret, requestCode);
	}

}
