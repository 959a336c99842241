/*
 * Turns the "data" object of a response into two lists of OnAndOffSiteInfo: stops from
 * "site_info_list", and route points from "path_info_list". Both lists are filled by one call to
 * parser, each from its own array. Stops also get a start time trimmed to five characters, while
 * path points carry only id, name, coordinates and type.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.OnAndOffSiteInfo;
import com.zalrelin.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnAndOffSiteListParser extends JsonParser {

    /**
     * Stays null until a response holds "site_info_list". A later parse without that array keeps
     * the earlier list.
     */
    public ArrayList<OnAndOffSiteInfo> onAndOffList;
    /**
     * Holds route points. Like the stop list, it is only replaced when "path_info_list" is
     * present.
     */
    public ArrayList<OnAndOffSiteInfo> pathList;

    @Override
    public void parser(JSONObject json) throws Exception {
        // A null response leaves both lists as they were.
        if (json == null || "".equals(json))
            return;

        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson != null) {
            // A fresh list is built on each call, so entries are never added to a previous parse's
            // list.
            JSONArray siteListJson = dataJson.optJSONArray("site_info_list");
            if (siteListJson != null) {
                onAndOffList = new ArrayList<>();
                OnAndOffSiteInfo siteInfo;
                JSONObject itemJson;
                String timeStr;
                for (int i = 0, size = siteListJson.length(); i < size; i++) {
                    itemJson = siteListJson.optJSONObject(i);
                    siteInfo = new OnAndOffSiteInfo();
                    siteInfo.id = itemJson.optLong("id");
                    siteInfo.name = itemJson.optString("name");
                    // With org.json, a missing or non-numeric "lat" or "lng" gives NaN rather than
                    // 0.
                    siteInfo.lat = itemJson.optDouble("lat");
                    siteInfo.lng = itemJson.optDouble("lng");
                    siteInfo.type = itemJson.optInt("type");
                    // Passing null as the fallback lets a missing "start_time" be told apart from
                    // a present value.
                    timeStr = itemJson.optString("start_time", null);
                    if (!StringUtil.isEmptyString(timeStr)) {
                        // Only the first five characters are kept, so "08:30:00" becomes "08:30".
                        // A value shorter than five characters leaves timeStr unset.
                        if (timeStr.length() >= 5) {
                            siteInfo.timeStr = timeStr.substring(0, 5);
                        }
                    }
                    onAndOffList.add(siteInfo);
                }
            }

            // This array is read independently of "site_info_list", so either list can be filled
            // while the other stays null.
            JSONArray pathListJson = dataJson.optJSONArray("path_info_list");
            if (pathListJson != null) {
                pathList = new ArrayList<>();
                OnAndOffSiteInfo siteInfo;
                JSONObject itemJson;
                for (int i = 0, size = pathListJson.length(); i < size; i++) {
                    itemJson = pathListJson.optJSONObject(i);
                    siteInfo = new OnAndOffSiteInfo();
                    siteInfo.id = itemJson.optLong("id");
                    siteInfo.name = itemJson.optString("name");
                    siteInfo.lat = itemJson.optDouble("lat");
                    siteInfo.lng = itemJson.optDouble("lng");
                    siteInfo.type = itemJson.optInt("type");
                    pathList.add(siteInfo);
                }
            }

        }
    }
}
