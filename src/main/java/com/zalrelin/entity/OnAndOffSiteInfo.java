/*
 * Holds a stop on a route with its name, id, coordinates and time text. Its type takes
 * TYPE_ON_SITE, TYPE_OFF_SITE or TYPE_PATH_SITE.
 */
package com.zalrelin.entity;

import java.io.Serializable;

/**
 * 上下车站点信息
 */
public class OnAndOffSiteInfo implements Serializable {

    public static final int TYPE_ON_SITE = 0;

    public static final int TYPE_OFF_SITE = 1;

    public static final int TYPE_PATH_SITE = 2;

    public String name;

    public long id;

    public double lng;

    public double lat;

    public String timeStr;

    public int type; // 始发站为0, 终点为1
}
