/*
 * Holds one passenger's boarding data: the chosen stop, the ticket and boarded counts, a phone
 * number, and an isChecked flag that starts false.
 */
package com.zalrelin.entity;

public class PassengerInfo {

    public boolean isChecked = false;

    //上车选择的站点ID
    public long siteId;

    //上车选择的站点名称
    public String siteName;

    //购票/上车人数
    public int buyNumber;

    //订单下已经上车的人数
    public int siteBuyNumber;

    //电话号码
    public String mobile;
}
