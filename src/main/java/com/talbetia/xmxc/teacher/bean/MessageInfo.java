/*
 * Stores a received push message as a row of the MessageInfo table through the xUtils Table
 * mapping, using public fields. isRead starts at 1, so saving a newly received message as unread
 * requires setting it to 0.
 */
package com.talbetia.xmxc.teacher.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * <P>
 * 消息实体，数据库实体，本地化消息持久化，便于查看
 * 
 */
@Table(name = "MessageInfo")
public class MessageInfo implements Serializable {
	private final static long serialVersionUID = 1L;

	/**
	 * id
	 */
	public Integer _id;

	/**
	 * 标题
	 */
	public String title;

	/**
	 * 推送附带的数据
	 */
	public String data;
	
	/**
	 * 是否已读:
	 * 0：未读（收到时保存）
	 * 1：已读（打开后）
	 */
	public int isRead = 1;
	/**
	 * 内容
	 */
	public String content;
	
	/**
	 * 类型：推送消息类型，见 MyPushMessageReceiver.MessageType
	 */
	public int type;

	/**
	 * 手机号码
	 */
	public String userTel;

	/**
	 * 发送时间
	 */
	public Date sendTime;

	
}
