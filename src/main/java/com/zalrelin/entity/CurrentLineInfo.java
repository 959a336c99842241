/*
 * A plain record for one trip line, with its start and end stops held as nested SiteInfo objects.
 */
package com.zalrelin.entity;

import java.io.Serializable;

public class CurrentLineInfo implements Serializable {
	public String tripId;
	public long togLineId;
	public String togLineName;
	public String startDate;
	public String startTime;
	public String carNumber;
	public String seatNumber;
	public int buyNumber;
	public int carStatus;
	public String ticketColor;
	public SiteInfo startSiteInfo;
	public SiteInfo endSiteInfo;
	
	/**
	 * SiteInfo is a non-static inner class, so creating one needs an enclosing CurrentLineInfo
	 * instance; coordinates stay as strings.
	 */
	public class SiteInfo implements Serializable{
		public String siteName;
		public String lng;
		public String lat;
	}
}
