/*
 * Builds a MonthTicketInfo from "data", with one MonthDay for each entry of "day_list" holding a
 * date string and a line count.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.MonthTicketInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 月票列表解析
 */ 

public class MonthTicketListParser extends JsonParser {
	
	public MonthTicketInfo monthTicket;
	
	private List<MonthTicketInfo.MonthDay> monthDayList;
	
	private MonthTicketInfo.MonthDay monthDay;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		
		if(json == null || "".equals(json)){
			return;
		}
		
		JSONObject jsonData = json.optJSONObject("data");
		if(jsonData == null){
			return;
		}
		
		
		// Created once "data" exists, so monthTicket is non-null even when "day_list" is absent.
		// In that case its monthDayList is not set here.
		monthTicket = new MonthTicketInfo();

		JSONArray dayListArr = jsonData.optJSONArray("day_list");
		
		if(dayListArr != null){
			
			monthDayList = new ArrayList<>();
			for (int i = 0 ; i < dayListArr.length() ; i++){
				// MonthDay is an inner class, so a throwaway MonthTicketInfo is created for each
				// day just to build it.
				monthDay = new MonthTicketInfo().new MonthDay();
				JSONObject monthDayJson = dayListArr.optJSONObject(i);
				monthDay.date = monthDayJson.optString("date");
				monthDay.lineCount = monthDayJson.optInt("line_count");
				monthDayList.add(monthDay);
			}
			monthTicket.monthDayList = monthDayList;
		}
	}

}
