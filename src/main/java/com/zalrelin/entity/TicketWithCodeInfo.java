package com.zalrelin.entity;

/**
 * 车票information
 */
public class TicketWithCodeInfo {

    /**
     * Together, lineId and startDate pick the rows TicketInfoDB replaces for this ticket.
     */
    public long lineId; //线路ID

    public String startDate; //starting date

    public long onSiteId; //上车site_id

    public String onSiteName; // 上车site_name

    public String ticketCode; //车票校验值

    public String ticketIdentifier; //车票标记

    public String userMobile; //乘车人手机号码
    
    public boolean isCheck; //是否已检票,不用入库,不要串进去了
}
