/*
 * Holds a trainer's two statistics, order count and teaching time, as strings that
 * TrainerGridAchieveAdapter displays unchanged.
 */
package com.talbetia.xmxc.teacher.bean;

/**
 * <P>
 * 陪练员统计实体，用于数据统计界面的数据小块
 * 
 */
public class TrainerAchieve {
	/**
	 * Both default to "0", so a tile shows 0 before server data is set.
	 */
	private String totalOrderNumber ="0"; //陪练订单数
	private String totalTime ="0"; //授课时长
	public String getTotalOrderNumber() {
		return totalOrderNumber;
	}
	public void setTotalOrderNumber(String totalOrderNumber) {
		this.totalOrderNumber = totalOrderNumber;
	}
	public String getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}
	
}
