/*
 * Holds one comment statistic, made up of its type, subtype, name, colour and count, with plain
 * accessors and no checks.
 */
package com.talbetia.xmxc.teacher.bean.response;

public class Quantize {
	
	/**
	 * TYPE and TAG are string codes for callers; commentType is a free String, so nothing here
	 * ties it to either value.
	 */
	public static final String TYPE = "1";
	public static final String TAG = "2";
	
	private String commentSubType;
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int commentCount;
	private String commentType;
	private String commentName;
	private String commentColor;
	public String getCommentSubType() {
		return commentSubType;
	}
	public void setCommentSubType(String commentSubType) {
		this.commentSubType = commentSubType;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public String getCommentType() {
		return commentType;
	}
	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
	public String getCommentName() {
		return commentName;
	}
	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}
	public String getCommentColor() {
		return commentColor;
	}
	public void setCommentColor(String commentColor) {
		this.commentColor = commentColor;
	}
	
	
}
