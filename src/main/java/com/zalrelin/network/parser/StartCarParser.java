/*
 * Takes the trip id from the "data" object of a start-car response and stores it in tripId. A
 * missing "data" leaves tripId untouched.
 */
package com.zalrelin.network.parser;

import org.json.JSONObject;

public class StartCarParser extends JsonParser {

    public String tripId;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json == null || "".equals(json)) return;

        JSONObject dataObj = json.optJSONObject("data");

        if(dataObj != null) {
            // Car tripId
            this.tripId = dataObj.optString("trip_id");
        }
    }

}
