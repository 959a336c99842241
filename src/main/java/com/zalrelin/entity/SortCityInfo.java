/*
 * Holds a city with its Chinese and pinyin names, a sort key and a code, and can be copied with
 * clone.
 */
package com.zalrelin.entity;

/**
 * 城市information
 */
public class SortCityInfo implements Cloneable {
    public String cityNameCn = "";
    public String cityNamePinYin = "";
    public String sort;
    public String cityCode = "";

    @Override
    public SortCityInfo clone() {
        SortCityInfo sortCityInfo = null;
        try {
            // super.clone makes a shallow copy, so the copy shares the same String objects, which
            // cannot change. The class implements Cloneable, so the catch branch is not taken and
            // null is not returned.
            sortCityInfo = (SortCityInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return sortCityInfo;
    }
}
