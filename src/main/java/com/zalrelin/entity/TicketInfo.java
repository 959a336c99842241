package com.zalrelin.entity;

/**
 * 车票information
 */
public class TicketInfo{
	public long lineId; //line_id
	public String startDate; //开始日期
	public String carNumber; //车牌
	public String startTime; //开始时间
	public String ticketCode; //车票校验值
	public String lineCode;   //line_code
	/**
	 * This class has no table of its own. TicketInfoDB stores TicketWithCodeInfo.
	 */
	public String cacheJson;
	public String onSiteName; //上车站点
	public String offSiteName; //下车站点
	public String ticketColor; //车票颜色
	public int checkeStatus; //is_checked
	
}
