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
	/**
	 * isRead is inverted: 1, the default, means unread and 0 means read. The meaning of data
	 * depends on type: a URL for 1, an id for 2, and text for 3.
	 */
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
	 * 根据类型里面存放的数据是不一样的
	 * 1：系统消息外部URL
	 * 2：训练计划id或训练详情id型
	 * 3：昵称/内容
	 */
	public String data;
	
	/**
	 * 是否已读:
	 * 0：已读
	 * 1：未读 默认
	 */
	public int isRead = 1;
	/**
	 * 内容
	 */
	public String content;
	
	/**
	 * 类型：
	 * 1：系统消息URL
	 * 2：训练计划
	 * 3：昵称/内容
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
