/*
 * Trainer-level entity read from JSON and stored in the local database; getLevelByCode resolves
 * one code to its level name and getList returns every stored level.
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
 * 教练级别实体类
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrainerLevel {
	public Integer _id;
	private String message;
	private String code; //代码
	private String level; //名称

	private static List<TrainerLevel> list;

	public TrainerLevel() {
		super();
	}
	public TrainerLevel(String code, String level) {
		super();
		this.code = code;
		this.level = level;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public static CharSequence getLevelByCode(Context context, String trainerLevelCode){
		DbUtils db = Constance.getDbUtil(context);
		
		try {
			// With no matching row this yields null, and the NullPointerException from getLevel
			// lands in the catch, so a missing code and a failed query both return 无对应级别.
			TrainerLevel type = db.findFirst(Selector.from(TrainerLevel.class).expr("code", "=", trainerLevelCode));
			return type.getLevel();
		}catch(Exception e){
			e.printStackTrace();
			return "无对应级别";
		}
	}

	public static List<TrainerLevel> getList(Context context){
		List<TrainerLevel> levels;

		// The static list is returned when it has entries; otherwise the table is read, and a
		// query error gives a new empty list instead of null.
		if(list!=null && list.size()>0){
			levels = list;
		}else{
			DbUtils db = Constance.getDbUtil(context);

			try {
				levels = db.findAll(TrainerLevel.class);
			}catch(Exception e){
				e.printStackTrace();
				levels = new ArrayList<TrainerLevel>();
			}
		}

		return levels;
	}
}
