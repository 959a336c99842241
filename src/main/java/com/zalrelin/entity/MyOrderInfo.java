/*
 * Holds one of the user's trips: line, times, seats, stops, status, car details and a quick-pay
 * link. The nested Order class is a reduced, static row form that can be built without a
 * MyOrderInfo.
 */
package com.zalrelin.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MyOrderInfo implements Serializable{
	
	public String tripId;
	public long togLineId;
	public String togLineName;
	public String startTime;
	public double distance;
	public int score;
	public String seatNumber;
	public String startTimeStr;
	public String carNumber;
    public String lineCard;
	public List<SiteInfo> siteList;
	public SiteInfo startSiteInfo;
	public SiteInfo endSiteInfo;
	public int status;
	public String ticketColor;
	/**
	 * A Date, while startTime and startTimeStr hold text.
	 */
	public Date startDate;
	public String buyNumber;
	public double takeTime;
	public int carStatus;
	public String quickPayUrl;

	/**
	 * 订单（MyOrderAdapter的一行）
	 */
	public static class Order implements Serializable {
		public String startTime;
		public String date;
		public SiteInfo startSiteInfo;
		public SiteInfo endSiteInfo;
		public String lineCard;
		public String buyNumber;
	}
}
