/*
 * Carries two integer durations of an order, the booked length and the actual training length,
 * through plain getters and setters with no checks.
 */
package com.talbetia.xmxc.teacher.bean.response;

/**
 * 获取订单的订单时长  和  实际培训时长
 */
public class GetOrderDuration {

	/**
	 * 订单时长
	 */
	private int orderTimeDuration;
	
	/**
	 * 实际培训时长
	 */
	private int realTimeDuration;

	public int getOrderTimeDuration() {
		return orderTimeDuration;
	}

	public void setOrderTimeDuration(int orderTimeDuration) {
		this.orderTimeDuration = orderTimeDuration;
	}

	public int getRealTimeDuration() {
		return realTimeDuration;
	}

	public void setRealTimeDuration(int realTimeDuration) {
		this.realTimeDuration = realTimeDuration;
	}
	
	
}
