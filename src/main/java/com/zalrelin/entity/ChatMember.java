/*
 * A data holder for one chat group member, with public fields that are set and read directly and
 * no behaviour.
 */
package com.zalrelin.entity;

/**
 * 聊天群成员information
 */
public class ChatMember {
	public String userId;
	public String nickname;
	public String avatar;
	public String mobile;
	public String onSiteId;
	public String onSiteName;
	public String offSiteId;
	public String offSiteName;
	public String driverName;
	public int role;
	public String label;
}
