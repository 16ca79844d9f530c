/*
 * Maps car-type rows between JSON, the local database and UI lists. getTypeNameByCode looks up one
 * name by code, getList loads every stored type except the one named 自驾车辆, and getListStr turns
 * that into a list of names that it fills once and reuses on later calls.
 */
package com.talbetia.xmxc.teacher.bean.response;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talbetia.xmxc.teacher.Constance;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 车型对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarType {
	public Integer _id;
	private String code; //车型编码
	private String name; //车型名称

	/**
	 * getList returns this list when it holds entries and otherwise reads the table again on each
	 * call.
	 */
	private static List<CarType> list;

	/**
	 * Shared by every caller; once it holds names it is returned as is, so later table changes do
	 * not show up here.
	 */
	private static List<String> listStr = new ArrayList<String>();


	public CarType() {
		super();
	}
	public CarType(String code, String name) {
		super();
		this.code = code;
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public static String getTypeNameByCode(Context context, String carType){
		DbUtils db = Constance.getDbUtil(context);
		// Kept when no row matches or when the query throws.
		String s = "无对应车型";
		try {
			CarType ct = db.findFirst(Selector.from(CarType.class).expr("code", "=", carType));
			if(ct!=null)
				s = ct.getName();
		}catch(Exception e){
			e.printStackTrace();
		}
		return s;
	}

	public static List<CarType> getList(Context context){
		List<CarType> carTypeList;

		if(list!=null && list.size()>0){
			carTypeList = list;
		}else{
			DbUtils db = Constance.getDbUtil(context);

			try {
				carTypeList = db.findAll(CarType.class);
				//屏蔽自驾车型
				for (int i=0;i<carTypeList.size();i++){
					if(carTypeList.get(i).getName().equals("自驾车辆")){
						carTypeList.remove(i);
						// Step back after a removal so that the element that moved into index i is
						// still checked.
						i--;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				carTypeList = new ArrayList<CarType>();
			}
		}
		
		return carTypeList;
	}

	public static List<String> getListStr(Context context){
		// An empty result leaves listStr empty, so the next call queries the table again.
		if(listStr!=null && listStr.size()>0){
			return listStr;
		}else{
			List<CarType> carTypes = getList(context);
			for (CarType carType:carTypes){
				if(!carType.getName().equals("自驾车辆"))
					listStr.add(carType.getName());
			}
		}
		return listStr;
	}
}
