/*
 * Holds a popular city with its code, name, page URL and an open flag that is a string.
 */
package com.zalrelin.entity;

import java.io.Serializable;

/**
 * 热门城市information
 */
public class HotCityInfo implements Serializable {

    public String code;
    public String name;
    public String pageUrl;
    public String isOpen;
}
