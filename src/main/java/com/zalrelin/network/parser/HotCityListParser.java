/*
 * Builds the list of open cities from the "city_list" array under "data", with one HotCityInfo for
 * each entry.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.HotCityInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 司机开放城市列表
 */

public class HotCityListParser extends JsonParser {

    public List<HotCityInfo> hotCityList;

    /**
     * Reused as a loop variable. After parsing it points at the last city added.
     */
    private HotCityInfo hotCityInfo;



    @Override
    public void parser(JSONObject json) throws Exception {


        if(json == null || "".equals(json)){
            return;
        }

        JSONObject jsonObject = json.optJSONObject("data");

        if(jsonObject == null) {
            return;
        }

        // getJSONArray throws when "city_list" is missing or is not an array, and so does
        // getJSONObject below for a non-object entry. The exception leaves parser, and the string
        // overload in JsonParser prints and swallows it, leaving hotCityList at its earlier value.
        JSONArray jsonArray = jsonObject.getJSONArray("city_list");

        if(jsonArray == null)
            return;

        hotCityList = new ArrayList<>();

        int arrayLeng = jsonArray.length();

        for (int i = 0; i < arrayLeng; i++) {
            hotCityInfo = new HotCityInfo();
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            hotCityInfo.isOpen = jsonObj.optString("is_open");
            hotCityInfo.pageUrl = jsonObj.optString("page_url");
            hotCityInfo.code = jsonObj.optString("code");
            hotCityInfo.name = jsonObj.optString("name");
            hotCityList.add(hotCityInfo);
        }

    }
}
