/*
 * Turns the "ticket_list" array under "data" into TicketInfo objects and appends them to
 * ticketList. Each entry keeps a few typed fields plus the full JSON text of the entry.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.TicketInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 司机接单列表
 */ 

public class CurrentTicketListParser extends JsonParser {
	
	/**
	 * Created once and only appended to, so parsing twice on the same instance doubles the
	 * entries. A missing or empty array leaves it empty, never null.
	 */
	public ArrayList<TicketInfo> ticketList = new ArrayList<>();
	
	@Override
	public void parser(JSONObject json) throws Exception {
		TicketInfo ticketInfo;
		if(json == null || "".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		JSONArray  orderArray = jsonData == null ? null : jsonData.optJSONArray("ticket_list");
		// A missing "data", a missing array and an empty array all leave ticketList unchanged.
		if(orderArray == null || orderArray.length() <= 0){
			return;
		}
		for (int i = 0 ; i < orderArray.length() ; i++){
			JSONObject ticketJson = orderArray.optJSONObject(i);
			ticketInfo = new TicketInfo();
			ticketInfo.lineId = ticketJson.optLong("tog_line_id");
			ticketInfo.lineCode = ticketJson.optString("line_code");
			ticketInfo.ticketCode = ticketJson.optString("ticket_code");
			ticketInfo.carNumber = ticketJson.optString("car_number");
			ticketInfo.startDate = ticketJson.optString("start_date");
			ticketInfo.startTime = ticketJson.optString("start_time");
			// The whole entry's JSON text is kept so fields not copied above can still be read
			// from it later.
			ticketInfo.cacheJson = ticketJson.toString();
			ticketList.add(ticketInfo);
		}
	}

}
