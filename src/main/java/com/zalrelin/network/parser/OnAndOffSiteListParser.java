package com.zalrelin.network.parser;

import com.zalrelin.entity.OnAndOffSiteInfo;
import com.zalrelin.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the "data" object into two lists: on/off sites and path points. A list stays null when
 * its array is absent, and is empty when the array is empty.
 */
public class OnAndOffSiteListParser extends JsonParser {

    public ArrayList<OnAndOffSiteInfo> onAndOffList;
    public ArrayList<OnAndOffSiteInfo> pathList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;

        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson != null) {
            JSONArray onListJson = dataJson.optJSONArray("site_info_list");
            if (onListJson != null) {
                onAndOffList = new ArrayList<>();
                OnAndOffSiteInfo offSiteInfo;
                JSONObject itemJson;
                String timeStr;
                for (int i = 0, size = onListJson.length(); i < size; i++) {
                    itemJson = onListJson.optJSONObject(i);
                    offSiteInfo = new OnAndOffSiteInfo();
                    offSiteInfo.id = itemJson.optLong("id");
                    offSiteInfo.name = itemJson.optString("name");
                    offSiteInfo.lat = itemJson.optDouble("lat");
                    offSiteInfo.lng = itemJson.optDouble("lng");
                    offSiteInfo.type = itemJson.optInt("type");
                    // The null fallback leaves timeStr unset when start_time is missing, instead
                    // of holding an empty string.
                    timeStr = itemJson.optString("start_time", null);
                    if (!StringUtil.isEmptyString(timeStr)) {
                        // Keeps the first five characters, e.g. "07:30:00" becomes "07:30".
                        // Shorter values leave timeStr unset.
                        if (timeStr.length() >= 5) {
                            offSiteInfo.timeStr = timeStr.substring(0, 5);
                        }
                    }
                    onAndOffList.add(offSiteInfo);
                }
            }

            // Path entries read the same fields except start_time, so their timeStr is never set
            // here.
            JSONArray offListJson = dataJson.optJSONArray("path_info_list");
            if (offListJson != null) {
                pathList = new ArrayList<>();
                OnAndOffSiteInfo offSiteInfo;
                JSONObject itemJson;
                for (int i = 0, size = offListJson.length(); i < size; i++) {
                    itemJson = offListJson.optJSONObject(i);
                    offSiteInfo = new OnAndOffSiteInfo();
                    offSiteInfo.id = itemJson.optLong("id");
                    offSiteInfo.name = itemJson.optString("name");
                    offSiteInfo.lat = itemJson.optDouble("lat");
                    offSiteInfo.lng = itemJson.optDouble("lng");
                    offSiteInfo.type = itemJson.optInt("type");
                    pathList.add(offSiteInfo);
                }
            }

        }
    }
}
