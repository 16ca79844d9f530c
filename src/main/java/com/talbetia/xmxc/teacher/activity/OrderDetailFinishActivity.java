/*
 * Lets a coach close out an order by entering an ending odometer reading and up to three
 * per-course achievement records, then checks them and calls the server twice in sequence. The
 * records live in achieveList, which the list adapter and the three-column picker pw both work on:
 * course names, hour counts from 1 up to the order's duration, and three mastery levels.
 * Submitting validates locally, stores endKm and the JSON record list in param, and asks the
 * server for the served time with request code 9025. httpSuccess then either confirms a time
 * shortfall with the user or sends the finish request directly; a 9017 reply clears the stored
 * current order, stops GPS reporting, posts a FINISH event and closes the screen.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.CommonUtils;
import com.sjz.framework.utils.JsonUtil;
import com.sjz.framework.utils.LogUtil;
import com.sjz.framework.utils.ProgressDialogUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.view.pickerview.OptionsPopupWindow;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.CourseAchieveAdapter;
import com.talbetia.xmxc.teacher.bean.Achieve;
import com.talbetia.xmxc.teacher.bean.Course;
import com.talbetia.xmxc.teacher.bean.response.GetOrderDuration;
import com.talbetia.xmxc.teacher.business.OrderManager;
import com.talbetia.xmxc.teacher.event.OrderEvent;
import com.talbetia.xmxc.teacher.service.GpsService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 结束订单界面
 */
@ContentView(R.layout.activity_order_detail_finish)
public class OrderDetailFinishActivity extends OrderDetailBaseActivity{
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.noAchieve)
	private TextView noAchieve;
	private CourseAchieveAdapter adapter;
	@ViewInject(R.id.end_km)
	private EditText end_km;
	/** 订单详情 */
	@ViewInject(R.id.order_detail_rl1)
	private RelativeLayout order_detail_rl1;
	/** 订单详情显示与隐藏 */
	@ViewInject(R.id.od_tv_view_order)
	private TextView od_tv_view_order;
	/**
	 * Holds endKm and the serialized record list from the submit click until the 9025 reply
	 * arrives; it stays null until onClickEvent passes every check, and both finish calls in
	 * httpSuccess read from it.
	 */
	private HashMap<String, String> param;
	/**
	 * The adapter is given this same list instance, so every add, edit or remove here shows only
	 * after notifyDataSetChanged.
	 */
	private List<Achieve> achieveList = new ArrayList<>();
	/** 科目 */
	private ArrayList<String> course = new ArrayList<>();
	
	/** 科目成绩 */
	private ArrayList<String> courseAchieve = new ArrayList<>();
	
	/** 科目时间 */
	private ArrayList<String> courseTime = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs before initSelect, and pw must exist before any add or item click. initSelect
		// reads order's duration, so order has to be set by the time super.onCreate returns.
		init();
		initSelect();
	}
	
	private void init(){
		order_detail_rl1.setVisibility(View.GONE);
		adapter = new CourseAchieveAdapter(this, achieveList);
		listView.setAdapter(adapter);
	}

	@OnClick({R.id.add,R.id.iv_right})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			// A record count of three or more stops here, so the picker only opens for adding
			// while the list holds fewer than three.
			if(achieveList.size()>=3)
			{
				CommonUtils.showMessage("最多只能添加三条记录", this);
			}
			else
			{
				pw.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
				// Adding and editing share one picker, and each opening replaces its listener, so
				// the handler attached most recently decides what a selection does.
				pw.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// Hides the empty-list hint just before the first record goes in.
						if (achieveList.size() == 0) {
							noAchieve.setVisibility(View.GONE);
						}
						Achieve achieve = new Achieve();
						// The second column is a zero-based index into courseTime, where entry i
						// reads i+1 hours, so index 0 is stored as a duration of 1.
						achieve.setDuration(option2 + 1);
						// The first column's position indexes Course.getList in the same order
						// initSelect used to fill the course names.
						Course c = Course.getList(mContext).get(options1);
						achieve.setCourseId(c.getId());
						achieve.setCourseName(c.getName());
						achieve.setCourseType(c.getCourseType());
						achieve.setResultType(courseAchieve.get(options3));
						achieveList.add(achieve);
						adapter.notifyDataSetChanged();
					}
				});
			}
			break;
		case R.id.iv_right:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Asks for confirmation before removing the record at position; returning true consumes the
	 * long press, so the item-click edit does not also run.
	 */
	@OnItemLongClick(R.id.listView)
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		CommonUtils.createTipDialog(this, "删除成就", "是否确认是否删除该成就",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						achieveList.remove(position);
						adapter.notifyDataSetChanged();
						// Shows the empty-list hint again once the last record is removed.
						if (achieveList.size() == 0) {
							noAchieve.setVisibility(View.VISIBLE);
						}
					}
				});
		return true;
	}
	
	@OnItemClick(R.id.listView)
	public void onListViewItemClick(AdapterView<?> parent,View view,final int position,long id){
		final Achieve achieve = achieveList.get(position);
		pw.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
		// Preselects the picker from the record: the course name's index, the duration converted
		// back to a zero-based index (3 hours gives 2), and the result label's index.
		pw.setSelectOptions(course.indexOf(achieve.getCourseName()), achieve.getDuration()-1, courseAchieve.indexOf(achieve.getResultType()));
		pw.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Edits the same Achieve object in place, so the set call below stores the
				// reference it already holds.
				achieve.setDuration(option2+1);
				Course c = Course.getList(mContext).get(options1);
				achieve.setCourseId(c.getId());
				achieve.setCourseName(c.getName());
				achieve.setCourseType(c.getCourseType());
				achieve.setResultType(courseAchieve.get(options3));
				achieveList.set(position, achieve);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	OptionsPopupWindow pw;
	// 点击显示详情
	@OnClick(R.id.od_tv_view_order)
	public void od_tv_view_order(TextView tv){
		// The panel starts hidden from init; each click flips it and changes the label between
		// "show" and "hide" order details.
		if(order_detail_rl1.getVisibility() == View.VISIBLE){
			order_detail_rl1.setVisibility(View.GONE);
			od_tv_view_order.setText("显示订单详情");
		}else{
			order_detail_rl1.setVisibility(View.VISIBLE);
			od_tv_view_order.setText("隐藏订单详情");
		}
	}
	
	@OnClick(R.id.order_finish)
	public void onClickEvent(View v){
		//1.检查是否输入了公里数
		String endKm = end_km.getText().toString();
		// Only checks that the field is not blank; the text is sent unparsed.
		if(StringUtils.isBlank(endKm)){
			CommonUtils.showMessage(R.string.tip_end_km_none, this);
			return;
		}
		//2.检查是否添加了课程
		if(achieveList == null || achieveList.size() == 0){
			CommonUtils.showMessage(R.string.tip_course_name_add, this);
			return;
		}
		//循环遍历，检查课程名是否重复并累计课程时间
		int time = 0;
		int listLen = achieveList.size();
		// Compares every pair of records, and any repeated course name aborts submission; the
		// duration total is built in the same pass.
		for(int i=0;i<listLen;i++){
			String aName = achieveList.get(i).getCourseName();
			for(int j=i+1;j<listLen;j++){
				String bName = achieveList.get(j).getCourseName();
				if(aName.equals(bName)){
					CommonUtils.showMessage(R.string.tip_course_name_same, this);
					return;
				}
			}
			time += achieveList.get(i).getDuration();
		}
		// The durations must add up to exactly the order's duration; for example, an order of 3
		// with records of 1 and 1 gives 2 and is rejected.
		if(order.getOrderTimeDuration() != time){
			CommonUtils.showMessage(R.string.tip_course_time_over, this);
			return;
		}
			
		//3.检查实际服务时间是否符合订单时间
		String list = null;
		try {
			list = JsonUtil.objToJsonString(achieveList);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		//保存请求参数
		param = new HashMap<String, String>();
		param.put("endKm", endKm);
		param.put("list", list);
		//开始请求
		ProgressDialogUtil.showProgress(mContext, R.string.tip_submit, false, false);
		// Request code 9025 routes the reply to httpSuccess; the order is finished only after that
		// reply.
		OrderManager.checkOrderTime(order.getId(), 9025, handler);
	}
	
	@Override
	public void httpSuccess(ReturnEntity ret, int requestCode) {
		// Dismisses the progress dialog for every reply; the 9025 branch shows it again before
		// sending the finish request.
		ProgressDialogUtil.dismissProgress();
		
		super.httpSuccess(ret, requestCode);
		
		switch (requestCode) {
		case 9017:
			//清除当前服务中的订单
			SharedPreferencesUtil.putString("CURRENT_SERVICING_ORDERID", null);
			CommonUtils.showMessage("订单已完成", mContext);
			//停止GPS上报服务
			GpsService.stopRequestGps(mContext);
			EventBus.getDefault().post(new OrderEvent(order, OrderEvent.EventType.FINISH, OrderEvent.EventOption.SUCCESS));
			finish();
			break;
		case 9025:
			// When the reply is not successful, nothing beyond the base handling happens and the
			// order stays open.
			if(ret.isSucces()){
				try{
					GetOrderDuration mGetOrderDuration = JsonUtil.jsonStringToObj(ret.getData(), GetOrderDuration.class);
					// The served time is compared against the order duration times 60. For an
					// order of 2, the threshold is 120, and a served value of 90 prompts the user.
					// A null parse skips the prompt and finishes directly.
					if(mGetOrderDuration != null && mGetOrderDuration.getRealTimeDuration() < mGetOrderDuration.getOrderTimeDuration()*60){
						// Only the dialog's confirm listener sends the finish request, so
						// declining leaves the order open.
						CommonUtils.createTipDialog(mContext, "提示", "服务时间不足"+mGetOrderDuration.getOrderTimeDuration()+"小时,是否继续完成订单",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ProgressDialogUtil.showProgress(mContext, R.string.tip_submit, false, false);
								OrderManager.finishOrder(order.getId(), param.get("endKm"), param.get("list"), 9017, handler);
							}
						});
						// Returns so that the direct finish request below is not sent as well.
						return;
					}
					ProgressDialogUtil.showProgress(mContext, R.string.tip_submit, false, false);
					OrderManager.finishOrder(order.getId(), param.get("endKm"), param.get("list"), 9017, handler);
				}catch(Exception e){
					LogUtil.e(TAG, "结束订单失败");
				}
			}
			break;
		}
		
	}

	/**
	 * Builds the picker's three columns: course names in Course.getList order, hour labels, and
	 * the fixed mastery levels. The second and third columns are each wrapped as a single
	 * sub-list, which is the nested shape setPicker takes.
	 */
	public void initSelect(){
		for(Course cou1:Course.getList(mContext)){
			course.add(cou1.getName());
		}
		courseAchieve.add("未掌握");
		courseAchieve.add("基本掌握");
		courseAchieve.add("熟练掌握");
		// An order duration of 3 yields "1小时", "2小时", "3小时"; a duration of 0 leaves the hour
		// column empty.
		for(int i=1;i<=order.getOrderTimeDuration();i++){
			courseTime.add(String.valueOf(i)+"小时");
		}
		pw = new OptionsPopupWindow(this);
		ArrayList<ArrayList<String>> courseTimeList = new ArrayList<ArrayList<String>>();
		courseTimeList.add(courseTime);
		ArrayList<ArrayList<ArrayList<String>>> achieveOptions = new ArrayList<ArrayList<ArrayList<String>>>();
		ArrayList<ArrayList<String>> achieveOptionsInner = new ArrayList<ArrayList<String>>();
		achieveOptionsInner.add(courseAchieve);
		achieveOptions.add(achieveOptionsInner);
		pw.setPicker(course, courseTimeList, achieveOptions,false);
	}
}
