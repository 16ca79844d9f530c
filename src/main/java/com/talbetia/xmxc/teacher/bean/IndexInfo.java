/*
 * Carries the home screen values from the server, namely the current order count, performance and
 * the rotating banner list, all held as raw strings with no parsing here.
 */
package com.talbetia.xmxc.teacher.bean;

/**
 * <P>
 * 首页所需的后台服务参数实体
 */
public class IndexInfo {
	private String currentOrder;//当前定单数量
	private String achieve;//业绩
	private String bAdMList;//轮播广告图片列表
	public String getCurrentOrder() {
		return currentOrder;
	}
	public void setCurrentOrder(String currentOrder) {
		this.currentOrder = currentOrder;
	}
	public String getAchieve() {
		return achieve;
	}
	public void setAchieve(String achieve) {
		this.achieve = achieve;
	}
	public String getbAdMList() {
		return bAdMList;
	}
	public void setbAdMList(String bAdMList) {
		this.bAdMList = bAdMList;
	}
	
	
}
