/*
 * A value object describing one order action, posted on EventBus and handled by
 * HomePageFragment.onEvent. It carries the kind of action (EventType), its stage or outcome
 * (EventOption), optionally the order, and an int position. Each constructor sets only some of
 * these, so the others stay null, and pos stays 0 unless setPos is called.
 */
package com.talbetia.xmxc.teacher.event;

import com.talbetia.xmxc.teacher.bean.BOrderEntity;

public class OrderEvent {


	/**
	 * This constructor leaves order null. HomePageFragment.onEvent then falls back to the order it
	 * saved from the earlier DOING event.
	 */
	public OrderEvent(EventType type, EventOption option) {
		super();
		this.type = type;
		this.option = option;
	}
	
	public OrderEvent(BOrderEntity order, EventOption option) {
		super();
		this.order = order;
		this.option = option;
	}

	public OrderEvent(BOrderEntity order, EventType type, EventOption option) {
		super();
		this.order = order;
		this.option = option;
		this.type = type;
	}

	private EventOption option;
	private BOrderEntity order;
	private int pos;
	private EventType type;

	public enum EventOption {
		DOING, FAILED, SUCCESS, PUSH, HAS_RECEIVED;
	}
	
	public EventOption getOption() {
		return option;
	}

	public void setOption(EventOption option) {
		this.option = option;
	}

	public BOrderEntity getOrder() {
		return order;
	}

	public void setOrder(BOrderEntity order) {
		this.order = order;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public enum EventType {
		REC, CANCEL, RUN, FINISH, PUSH;
	}

	public EventType getType() {
		return type;
	}

	public void setType(EventType type) {
		this.type = type;
	}

}
