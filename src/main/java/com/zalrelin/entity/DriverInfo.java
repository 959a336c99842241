/*
 * Holds a driver's profile: contact details, scores, licence, permit and certificate with their
 * pictures and validity dates, review status, and work statistics. Each document has both a
 * picture URL field and a separate file field. Most values, including scores and counts, are
 * strings.
 */
package com.zalrelin.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 司机information
 */
public class DriverInfo implements Serializable {

    public long driverId;
    public String mobile;
    public String name;
    public String sex;
    public String tripAvgScore;
    public String card;
    public String cardPicUrl;
    public String cardPicFile;
    public String permit;
    public String permitPicUrl;
    public String permitPicFile;
    public String permitType;
    public String permitDate;
    public String permitStartDate;
    public String permitEndDate;
    public String certificate;
    public String certificatePicFile;
    public String certificatePicUrl;
    public String certificateDate;
    public String certificateStartDate;
    public String certificateEndDate;
    public String logo;
    public String paperwork;
    public String status;
    public String remark;// 拒绝reason
    /**
     * Stays null until assigned. It lists the rejected items, alongside the free-text remark.
     */
    public ArrayList<String> refuseItem;// 拒绝item
    public String tripNumber;
    public String workStatus;// 上班状态 "1"上班
    public String totalAvgScore;// 满意度
    public String monthTripCount;// 本月班次
    public String rank;// 接单排名
    public String companyName;// 公司
}
