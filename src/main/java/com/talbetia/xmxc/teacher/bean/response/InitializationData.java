/*
 * Stores the startup reference data from the server in the local database. The outer JSON is
 * parsed into this bean, whose string fields each hold a nested JSON array. initCodeDate parses
 * seven of those arrays again into typed rows and replaces the matching table, then writes fixed
 * GPS and order-hour values to shared preferences. A table is replaced only when its parsed list
 * is not empty, so a missing or empty section keeps the rows already stored.
 */
package com.talbetia.xmxc.teacher.bean.response;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.sjz.framework.utils.Handler_Json;
import com.sjz.framework.utils.SharedPreferencesUtil;
import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.bean.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * courseInfo, trainerLevel, carType, insuranceType, trainSchool, quantizeNumber and quantizeWord
 * feed the Course, TrainerLevel, CarType, InsuranceType, TrainSchool, QuantizeType and QuantizeTag
 * tables, in that order.
 */
public class InitializationData{

	private String courseInfo;  //训练科目
	private String trainerLevel; //教练级别
	private String carType;  //车型
	private String insuranceType; //保险类型
	private String trainSchool; //培训学校
	private String quantizeNumber; //枚举
	private String quantizeWord; //评价
	private String teacherReportLowGps;//采集GPS最低频率
	private String teacherReportHightGps;    //采集GPS最高频率
	private String orderStartHours; //订单开始时间
	private String orderFinishHours;  //订单完成时间

	private String cancelOrderTimeLimit;//订单时限

	public String getCourseInfo() {
		return courseInfo;
	}
	public void setCourseInfo(String courseInfo) {
		this.courseInfo = courseInfo;
	}
	public String getTrainerLevel() {
		return trainerLevel;
	}
	public void setTrainerLevel(String trainerLevel) {
		this.trainerLevel = trainerLevel;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getInsuranceType() {
		return insuranceType;
	}
	public void setInsuranceType(String insuranceType) {
		this.insuranceType = insuranceType;
	}
	public String getTrainSchool() {
		return trainSchool;
	}
	public String getQuantizeNumber() {
		return quantizeNumber;
	}
	public void setQuantizeNumber(String quantizeNumber) {
		this.quantizeNumber = quantizeNumber;
	}
	public String getQuantizeWord() {
		return quantizeWord;
	}
	public void setQuantizeWord(String quantizeWord) {
		this.quantizeWord = quantizeWord;
	}
	public void setTrainSchool(String trainSchool) {
		this.trainSchool = trainSchool;
	}
	public String getCancelOrderTimeLimit() {
		return cancelOrderTimeLimit;
	}
	public void setCancelOrderTimeLimit(String cancelOrderTimeLimit) {
		this.cancelOrderTimeLimit = cancelOrderTimeLimit;
	}
	/**
	 * 初始化基础数据
	 */
	public static void initCodeDate(String data, Context context){
		InitializationData sdr = (InitializationData) Handler_Json.JsonToBean(InitializationData.class, data);
		// When parsing gives null, nothing below runs, so the tables and preferences stay as they
		// were.
		if(sdr!=null){
			DbUtils db = Constance.getDbUtil(context);
		
			// The nested text is parsed with the element class and the result is cast to a list.
			// deleteAll runs before saveAll so the new rows replace the old ones rather than
			// adding to them.
			ArrayList<CarType> mCarType = (ArrayList<CarType>) Handler_Json.JsonToBean(CarType.class, sdr.getCarType());
			if(mCarType !=null && mCarType.size()>0){
				try {
					db.deleteAll(CarType.class);
					// CarType.getListStr keeps the names it has already built, so rows saved here
					// reach it only while its list is still empty.
					db.saveAll(mCarType);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			ArrayList<TrainerLevel> tls = (ArrayList<TrainerLevel>) Handler_Json.JsonToBean(TrainerLevel.class, sdr.getTrainerLevel());
			if(tls!=null && tls.size()>0){
				try {
					db.deleteAll(TrainerLevel.class);
					db.saveAll(tls);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			List<Course> mCourseInfo = (List<Course>) Handler_Json.JsonToBean(Course.class, sdr.getCourseInfo());
			if(mCourseInfo!=null && mCourseInfo.size()>0){
				try {
					db.deleteAll(Course.class);
					db.saveAll(mCourseInfo);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			List<TrainSchool> ts = (List<TrainSchool>) Handler_Json.JsonToBean(TrainSchool.class, sdr.getTrainSchool());
			if(ts!=null && ts.size()>0){
				try{
					db.deleteAll(TrainSchool.class);
					db.saveAll(ts);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			List<QuantizeType> qj = (List<QuantizeType>) Handler_Json.JsonToBean(QuantizeType.class, sdr.getQuantizeNumber());
			if(qj!=null && qj.size()>0){
				try{
					db.deleteAll(QuantizeType.class);
					db.saveAll(qj);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			List<QuantizeTag> qd = (List<QuantizeTag>) Handler_Json.JsonToBean(QuantizeTag.class, sdr.getQuantizeWord());
			if(qd!=null && qd.size()>0){
				try{
					db.deleteAll(QuantizeTag.class);
					db.saveAll(qd);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			List<InsuranceType> tt = (List<InsuranceType>) Handler_Json.JsonToBean(InsuranceType.class,
					sdr.getInsuranceType());
			if(tt!=null && tt.size()>0){
				try{
					db.deleteAll(InsuranceType.class);
					db.saveAll(tt);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			// The values written here are fixed, 30 and 5 for the two GPS keys and 1 for both hour
			// keys, and do not come from the parsed fields of the same names.
			SharedPreferencesUtil.putLong("teacherReportLowGps",30L); //采集GPS频率
			SharedPreferencesUtil.putLong("teacherReportHightGps", 5L);//采集GPS频率
			SharedPreferencesUtil.putLong("orderStartHours", 1L);//订单开始时间
			SharedPreferencesUtil.putLong("orderFinishHours", 1L);//订单完成时间

		}
	}
	public String getTeacherReportLowGps() {
		return teacherReportLowGps;
	}
	public void setTeacherReportLowGps(String teacherReportLowGps) {
		this.teacherReportLowGps = teacherReportLowGps;
	}
	public String getTeacherReportHightGps() {
		return teacherReportHightGps;
	}
	public void setTeacherReportHightGps(String teacherReportHightGps) {
		this.teacherReportHightGps = teacherReportHightGps;
	}
	public String getOrderStartHours() {
		return orderStartHours;
	}
	public void setOrderStartHours(String orderStartHours) {
		this.orderStartHours = orderStartHours;
	}
	public String getOrderFinishHours() {
		return orderFinishHours;
	}
	public void setOrderFinishHours(String orderFinishHours) {
		this.orderFinishHours = orderFinishHours;
	}
}
