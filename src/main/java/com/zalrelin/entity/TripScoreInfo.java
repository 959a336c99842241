package com.zalrelin.entity;

import java.io.Serializable;
import java.util.List;

public class TripScoreInfo implements Serializable{
	
	public String score;
	public List<TripScoreSite> siteList;
	public String id;
	public String onTimeScore;
	public String arriveScore;
	public String status;
	
	/**
	 * A non-static inner class that is Serializable, like the enclosing class.
	 */
	public class TripScoreSite implements Serializable {
		 public String siteId;
		 public String siteName;
		 public String status;
		 public String type;
		 public String desc;
	}
}
