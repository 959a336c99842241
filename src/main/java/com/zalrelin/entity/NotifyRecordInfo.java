/*
 * Holds one notification record: its type, description, line and date, image URLs, creation time
 * and status.
 */
package com.zalrelin.entity;

import java.util.List;

public class NotifyRecordInfo {

    public String type;

    public String desc;

    public String startDate;

    public long togetherLineId;

    public List<String> imgUrls;

    public String createTime;

    public String status;
}
