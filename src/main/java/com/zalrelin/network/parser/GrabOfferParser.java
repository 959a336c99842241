/*
 * Maps a flat JSON object straight into a GrabOfferInfo, keeping every field, coordinates
 * included, as a string. Callers pass the offer object itself rather than a whole response with a
 * data wrapper.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.GrabOfferInfo;

import org.json.JSONObject;

public class GrabOfferParser {

	/**
	 * Returns null for null input; any absent key becomes an empty string.
	 */
	public static GrabOfferInfo parser(JSONObject jsonObject) throws Exception {
		GrabOfferInfo grabOfferInfo = null;
		if(jsonObject != null) {
			grabOfferInfo = new GrabOfferInfo();
			grabOfferInfo.distance = jsonObject.optString("distance");
			grabOfferInfo.driverEndTime = jsonObject.optString("driver_end_time");
			grabOfferInfo.endPlaceDetail = jsonObject.optString("end_place_detail");
			grabOfferInfo.orderId = jsonObject.optString("order_id");
			grabOfferInfo.startLat = jsonObject.optString("start_lat");
			grabOfferInfo.startLng = jsonObject.optString("start_lng");
			grabOfferInfo.startPlaceDetail = jsonObject.optString("start_place_detail");
			grabOfferInfo.startTime = jsonObject.optString("start_time");
		}
		return grabOfferInfo;
	}
}
