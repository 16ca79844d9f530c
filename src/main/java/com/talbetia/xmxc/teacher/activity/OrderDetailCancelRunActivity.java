/*
 * Detail screen for an order the coach can still start or cancel. Start sends request 9015 at
 * once. Cancel needs a non-blank reason and a confirmation dialog before it sends request 9016.
 * Either success posts an OrderEvent on the default EventBus, shows a toast and closes the screen.
 * super.httpSuccess still handles the shared 9014 detail reply.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.sjz.framework.utils.StringUtils;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.business.OrderManager;
import com.talbetia.xmxc.teacher.event.OrderEvent;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_order_detail_cancel)
public class OrderDetailCancelRunActivity extends OrderDetailBaseActivity {
	@ViewInject(R.id.cancel_reason)
	private EditText cancel_reason;

	@OnClick({ R.id.od_btn_start_order, R.id.od_btn_cancel_order })
	public void onClickEvent(View view) {

		switch (view.getId()) {
		case R.id.od_btn_start_order:
			// The progress dialog opens before the request, so the user sees feedback while the
			// call is pending.
			ProgressDialogUtil.showProgress(mContext, R.string.tip_submit);
			OrderManager.startOrder(order.getId(), 9015, handler);
			break;
		case R.id.od_btn_cancel_order:
			// The reason is read once and captured as final, so text typed after the dialog opens
			// is not what gets sent.
			final String reason = cancel_reason.getText().toString();
			if (StringUtils.isBlank(reason)) {
				CommonUtils.showMessage(R.string.tip_order_cancel_reason, this);
				// A blank or whitespace-only reason stops here with a tip, and neither the dialog
				// nor the request happens.
				return;
			}
			CommonUtils.createTipDialog(mContext, "取消订单",
					"教练取消会扣除相应的费用，是否取消？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ProgressDialogUtil.showProgress(mContext,
									R.string.tip_submit);
							OrderManager.cancelOrder(order.getId(), reason,
									9016, handler);
						}
					});
			break;
		}
	}

	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		// Called first so the base class still handles the 9014 detail reply.
		super.httpSuccess(ret, requestCode);
		switch (requestCode) {
		case 9015:// 开跑，修改订单状态
			// Stores the order's licence value under this preferences key once the start succeeds.
			SharedPreferencesUtil.putString("CURRENT_SERVICING_ORDERID",
					order.getOrderLicence());

			// The event carries the intent copy of the order with type RUN, so listeners can
			// update their views.
			EventBus.getDefault().post(
					new OrderEvent(order, OrderEvent.EventType.RUN,
							OrderEvent.EventOption.SUCCESS));
			CommonUtils.showMessage("操作成功", mContext);
			finish();
			break;
		case 9016:// 取消订单
			EventBus.getDefault().post(
					new OrderEvent(order, OrderEvent.EventType.CANCEL,
							OrderEvent.EventOption.SUCCESS));
			CommonUtils.showMessage("操作成功", mContext);
			finish();
			break;
		}
	}

}
