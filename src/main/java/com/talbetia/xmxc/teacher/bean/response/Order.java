/*
 * Order record with an integer _id, a licence string, a start time and a separate string id,
 * mapped from JSON with unknown properties ignored.
 */
package com.talbetia.xmxc.teacher.bean.response;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {
	public Integer _id;
	private String orderLicence;
	private Date orderStartTime;
	private String id;

	/**
	 * The orderNo argument becomes orderLicence; the string id is left null and is set only
	 * through setId.
	 */
	public Order(Integer _id, String orderNo, Date startTime) {
		super();
		this._id = _id;
		this.orderLicence = orderNo;
		this.orderStartTime = startTime;
	}

	public Order() {
		super();
	}

	public Integer get_id() {
		return _id;
	}
	public void set_id(Integer _id) {
		this._id = _id;
	}

	public String getOrderLicence() {
		return orderLicence;
	}

	public void setOrderLicence(String orderLicence) {
		this.orderLicence = orderLicence;
	}
	public Date getOrderStartTime() {
		return orderStartTime;
	}
	public void setOrderStartTime(Date orderStartTime) {
		this.orderStartTime = orderStartTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
