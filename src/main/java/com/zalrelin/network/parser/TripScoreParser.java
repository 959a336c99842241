/*
 * Reads a trip rating into a TripScoreInfo: its id, overall score, on-time score, arrival score
 * and status. It also reads a list of per-stop entries from "site_list". All values, including ids
 * and scores, are kept as strings. The stop list is only attached when the array has at least one
 * entry.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.TripScoreInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripScoreParser extends JsonParser {

    public TripScoreInfo info;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;

        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            info = new TripScoreInfo();
            // optString turns missing keys into empty strings, and numbers into their text form.
            info.id = dataObj.optString("id");
            info.score = dataObj.optString("score");
            info.onTimeScore = dataObj.optString("on_time_score");
            info.arriveScore = dataObj.optString("arrive_score");
            info.status = dataObj.optString("status");

            JSONArray siteList = dataObj.optJSONArray("site_list");
            // An empty or absent "site_list" leaves info.siteList unassigned, not set to an empty
            // list.
            if (siteList != null && siteList.length() > 0) {
                List<TripScoreInfo.TripScoreSite> list = new ArrayList<>();
                TripScoreInfo.TripScoreSite site;
                JSONObject obj;
                for (int i = 0, size = siteList.length(); i < size; i++) {
                    // TripScoreSite is an inner class, so it needs an enclosing TripScoreInfo. A
                    // throwaway one is created here rather than using info.
                    site = (new TripScoreInfo()).new TripScoreSite();
                    // Unlike the opt readers, getJSONObject throws when an entry is not an object.
                    // That exception leaves parser through its throws clause, and info stays
                    // half-filled.
                    obj = siteList.getJSONObject(i);
                    site.siteId = obj.optString("site_id");
                    site.siteName = obj.optString("site_name");
                    site.type = obj.optString("type");
                    site.status = obj.optString("status");
                    site.desc = obj.optString("desc");
                    list.add(site);
                }
                info.siteList = list;
            }

        }
    }

}
