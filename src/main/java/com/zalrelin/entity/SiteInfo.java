/*
 * Holds a stop with its id, name, type, passenger count and start time text.
 */
package com.zalrelin.entity;

import java.io.Serializable;

/**
 * 站点information
 */
public class SiteInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long siteId;
    public String siteName;
    public int siteType;
    /**
     * -1 marks a count not yet set, so a real 0 can be told apart from it.
     */
    public int buyNumber = -1; //上车人数
    public String startTimeStr; 
}
