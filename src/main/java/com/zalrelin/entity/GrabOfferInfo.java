package com.zalrelin.entity;

/**
 *推送接单实体
 */
public class GrabOfferInfo {
    public String orderId;//订单id
    public String startTime;//订单上车时间
    /**
     * Coordinates and distance are strings, so parse them before doing any math.
     */
    public String startLng;//上车点经度
    public String startLat;//上车点纬度
    public String startPlaceDetail;//乘客的上车位置
    public String distance;//距离
    public String endPlaceDetail;//乘客的下车位置
    public String driverEndTime;//司机下班时间
}
