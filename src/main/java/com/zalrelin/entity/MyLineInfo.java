/*
 * Holds one ride of the user on a line, as filled from server JSON: line, schedule, car, seat and
 * ticket data, plus the boarding stop, the alighting stop and the full stop list, each as a
 * SiteInfo.
 */
package com.zalrelin.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MyLineInfo implements Serializable {
    public String tripId;  //唯一标识
    public double takeTime;
    public double distance;
    public long togLineId;  // 线路ID
    public String togLineName;  // 线路名字
    public String startDate; //开始日期
    public String startTime; //开始时间
    public String carNumber;  //车牌号
    public String lineCard;  //上车卡
    public String seatNumber; //座位号
    public int buyNumber;   //已购买数
    public int carStatus; //0：未派车，1：已派车
    public String ticketColor; //实名状态
    public String conversationId; //聊天ID

    public SiteInfo startSiteInfo; //开始站点
    public SiteInfo endSiteInfo; //结束站点
    public List<SiteInfo> siteList;
    public Date startTimeDate;
    public int status;


    /**
     * Non-static inner class, so each instance needs an enclosing MyLineInfo; callers create it
     * with outer.new SiteInfo().
     */
    public class SiteInfo implements Serializable{
        public String siteName;  //停靠站名
        public int type;
        public String startTime;
        public long siteId;
        public Double lat;  //纬度
        public Double lng;  //经度
    }

}
