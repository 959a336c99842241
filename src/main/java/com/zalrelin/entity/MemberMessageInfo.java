/*
 * A data holder for one message-centre message. messageTime holds the text and messageDate a Date;
 * each has its own setter, and nothing keeps the two in step. msgType and messageDate can be set
 * but have no getters.
 */
package com.zalrelin.entity;

import java.util.Date;

/**
 * 消息中心的消息
 */
public class MemberMessageInfo {
	private int messageId;
	private String title;
	private String content;
	private String messageTime;
	private int msgType;
	private String url;
	/**
	 * Stays null until setMessageDate runs.
	 */
	private Date messageDate;

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMessageDate(Date messageDate) {
		this.messageDate = messageDate;
	}
}
