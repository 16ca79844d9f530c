/*
 * Holds a trainer's order-taking setting: a work state, WORK or NOWORK, and a time slot, MORNING,
 * AFTERNOON or NIGHT, both stored as the code strings defined here.
 */
package com.talbetia.xmxc.teacher.bean;

import java.io.Serializable;

/**
 * <p>
 * 接单时间设置
 * 
 */
public class RecOrderTimeSet implements Serializable {
	private static final long serialVersionUID = 1L;
	/**工作状态*/
	/**在（工作欢迎预约）*/
	public static final String WORK = "1";
	/**不在(工作欢迎预约)*/
	public static final String NOWORK = "2";
	
	/**接单时间类型*/
	/**上午**/
	public static final String MORNING = "1";
	/**下午**/
	public static final String AFTERNOON = "2";
	/**夜间**/
	public static final String NIGHT = "4";
	
	/**工作状态*/
	private String workType;
	/**接单时间类型*/
	private String timeType;
	
	/**
	 * Leaves both fields null until set.
	 */
	public RecOrderTimeSet() {
	}
	
	/**
	 * Stores the codes without checking them; WORK and MORNING share "1", so only the field a
	 * value sits in tells which meaning it has.
	 */
	public RecOrderTimeSet(String workType,String timeType) {
		this.workType=workType;
		this.timeType=timeType;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getTimeType() {
		return timeType;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}
}
