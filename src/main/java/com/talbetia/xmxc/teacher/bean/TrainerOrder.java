/*
 * Holds one row of a statistics ranking as three strings: a date, a tag text and a count.
 */
package com.talbetia.xmxc.teacher.bean;

/**
 * <P>
 * 用于数据统计界面的榜单，日期+标签+数量结构
 * 
 */
public class TrainerOrder {
	private String date;
	private String tags;
	private String times;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * No no-argument constructor is declared, so every instance is created with all three values,
	 * which are stored without checks.
	 */
	public TrainerOrder(String date, String tags, String times) {
		this.date = date;
		this.tags = tags;
		this.times = times;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}
	
	
}
