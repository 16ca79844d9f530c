/*
 * Shows the evaluation of one order. init first fills the list with QuantizeType rows cached in
 * the local database, then requests the evaluations for the "orderId" intent extra. httpSuccess
 * splits the reply: TAG entries become coloured labels in the flow layout, and every other entry
 * is rebuilt into the types list that the adapter displays.
 */
package com.talbetia.xmxc.teacher.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.view.CustomFlowLayout;
import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.OrderCommentAdapter;
import com.talbetia.xmxc.teacher.bean.response.Quantize;
import com.talbetia.xmxc.teacher.bean.response.QuantizeType;
import com.talbetia.xmxc.teacher.business.OrderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单评价
 */
@ContentView(R.layout.activity_order_evaluate)
public class OrderEvaluate extends BaseActivity {
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.tags)
	private CustomFlowLayout tagLayout;
	private OrderCommentAdapter adapter;
	private String orderId;
	private List<QuantizeType> types = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		setTitleWithLeftView("订单评价", R.drawable.top_back_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 查询数据库，保存到成员变量中
		DbUtils db = Constance.getDbUtil(mContext);
		try {
			// If the query throws, types keeps its empty list, so the screen starts blank until
			// the reply arrives.
			types = db.findAll(QuantizeType.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The adapter is created after the database read so that it holds the same list instance
		// httpSuccess later clears and refills; reassigning types afterwards would disconnect the
		// two.
		adapter = new OrderCommentAdapter(this, types);
		listView.setAdapter(adapter);
		ProgressDialogUtil.showProgress(this, R.string.tip_loading,false,false);
		orderId = getIntent().getStringExtra(
				"orderId");
		OrderManager.getEvaluation(orderId, handler);
	}
	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		ArrayList<Quantize> quantizeList = (ArrayList<Quantize>) Handler_Json
				.JsonToBean(Quantize.class, ret.getData());
		// A null or empty reply leaves the cached rows and any existing tags on screen.
		if (quantizeList != null && quantizeList.size() > 0) {
			types.clear();// 清除集合再添加
			tagLayout.removeAllViews();//清除标签
			QuantizeType type;
			for (Quantize q : quantizeList) {
				if(Quantize.TAG.equals(q.getCommentType()))
				{
					LayoutInflater mInflater=LayoutInflater.from(mContext);
					View view = mInflater.inflate(R.layout.ll_feedback_tag,
							tagLayout, false);
					TextView tv = (TextView) view.findViewById(R.id.tag);
					tv.setText(q.getCommentName());
					// Color.parseColor accepts forms such as "#RRGGBB" and throws on anything it
					// cannot parse.
					tv.setBackgroundColor(Color.parseColor(q.getCommentColor()));
					tagLayout.addView(view);
				}
				else{
					type = new QuantizeType();
					// The sub-type becomes the key, the count becomes the number, and the comment
					// name becomes the displayed value.
					type.setKey(q.getCommentSubType());
					type.setNumber(q.getCommentCount());
					type.setValue(q.getCommentName());
					types.add(type);
				}
			}
			adapter.notifyDataSetChanged();
		}
		
	}

}
