/*
 * Reads the trip summary nested at "data" then "trip_detail" into a TripDetail holding three
 * strings. tripDetail stays null when any level is missing.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.EndCarInfo;

import org.json.JSONObject;

public class EndCarParser extends JsonParser {

	public EndCarInfo.TripDetail tripDetail;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null || "".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if(jsonData == null){
			return;
		}
		JSONObject jsonTripDetail = jsonData.optJSONObject("trip_detail");
		if(jsonTripDetail == null){
            return;
        }

        // TripDetail is an inner class of EndCarInfo, so an outer EndCarInfo instance is created
        // only to build it.
        tripDetail = new EndCarInfo().new TripDetail();
        tripDetail.takeTime = jsonTripDetail.optString("take_time");
        tripDetail.startDelay = jsonTripDetail.optString("start_delay");
        tripDetail.checkRate = jsonTripDetail.optString("check_rate");
	}

}
