/*
 * Turns a JSON response into a list of CurrentLineInfo records by reading the array at
 * data.line_list and copying each object's fields. Start and end site info are attached only when
 * those sub-objects are present. Callers read the result from the public lineList field after
 * parser returns. If data or line_list is absent, lineList is not reassigned, so it keeps null or
 * whatever an earlier call left there.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.CurrentLineInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentLineListParser extends JsonParser {

	/**
	 * Stays null until a parse finds a line_list array; an empty array gives an empty list.
	 */
	public ArrayList<CurrentLineInfo> lineList;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json!=null && !"".equals(json)){
			JSONObject dataObject = json.optJSONObject("data");
			if(dataObject!=null){
				JSONArray arrayObject = dataObject.optJSONArray("line_list");
				if(arrayObject!=null){
					lineList = new ArrayList<CurrentLineInfo>();
					// Entries that are not JSON objects come back null from optJSONObject and are
					// skipped, so the list can be shorter than the array.
					for(int i=0;i<arrayObject.length();i++){
						JSONObject lineObject = arrayObject.optJSONObject(i);
						if(lineObject!=null){
							CurrentLineInfo lineInfo = new CurrentLineInfo();
							// The opt getters return defaults for missing keys: an empty string
							// for strings and 0 for numbers. Absent fields therefore never throw.
							lineInfo.tripId = lineObject.optString("trip_id");
							lineInfo.togLineId = lineObject.optLong("tog_line_id");
							lineInfo.togLineName = lineObject.optString("tog_line_name");
							lineInfo.startDate = lineObject.optString("start_date");
							lineInfo.startTime = lineObject.optString("start_time");
							lineInfo.carNumber = lineObject.optString("car_number");
							lineInfo.seatNumber = lineObject.optString("seat_number");
							lineInfo.buyNumber = lineObject.optInt("buy_number");
							lineInfo.carStatus = lineObject.optInt("car_status");
							lineInfo.ticketColor = lineObject.optString("ticket_color");
							JSONObject startSiteObject = lineObject.optJSONObject("start_site_info");
							if(startSiteObject!=null){
								// This holder exists only to satisfy the inner-class construction;
								// the new SiteInfo is stored on lineInfo, not on this instance.
								CurrentLineInfo startSiteInfo = new CurrentLineInfo();
								CurrentLineInfo.SiteInfo siteInfo = startSiteInfo.new SiteInfo();
								siteInfo.siteName = startSiteObject.optString("name");
								siteInfo.lng = startSiteObject.optString("lng");
								siteInfo.lat = startSiteObject.optString("lat");
								lineInfo.startSiteInfo = siteInfo;
							}
							JSONObject endSiteObject = lineObject.optJSONObject("end_site_info");
							if(endSiteObject!=null){
								// Same pattern as the start site, again with a throwaway enclosing
								// instance.
								CurrentLineInfo endSiteInfo = new CurrentLineInfo();
								CurrentLineInfo.SiteInfo siteInfo = endSiteInfo.new SiteInfo();
								siteInfo.siteName = endSiteObject.optString("name");
								siteInfo.lng = endSiteObject.optString("lng");
								siteInfo.lat = endSiteObject.optString("lat");
								lineInfo.endSiteInfo = siteInfo;
							}
							lineList.add(lineInfo);
						}
					}
				}
			}
		}
	}

}
