/*
 * Reads the "site_ticket_list" array under "data" into SiteInfo objects. The static parserSiteList
 * is the shared converter, which MyOrderListParser also uses for each order's site list.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.SiteInfo;
import com.zalrelin.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineTicketListParser extends JsonParser {
	
	public List<SiteInfo> siteList;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null || "".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if(jsonData == null){
            return;
        }
        JSONArray  ticketList = jsonData.optJSONArray("site_ticket_list");
        siteList = parserSiteList(ticketList);
	}
	/**
	 * Always returns a list, which is empty when the array is null. Each element must be a JSON
	 * object, or getJSONObject throws a JSONException to the caller.
	 */
	public static List<SiteInfo> parserSiteList(JSONArray ticketList) throws JSONException {

		SiteInfo siteInfo;
		List<SiteInfo>	siteList = new ArrayList<>();
		if( ticketList != null){
			for (int j = 0 ; j <  ticketList.length() ; j++){
				siteInfo = new SiteInfo();
				JSONObject ticketJson =  ticketList.getJSONObject(j);
				siteInfo.siteId = ticketJson.optLong("site_id");
				siteInfo.siteName = ticketJson.optString("name");
				siteInfo.siteType = ticketJson.optInt("type");
				// A non-empty time shorter than five characters makes substring throw. The catch
				// prints the error and leaves startTimeStr unset, and the site is still added.
				try{
					String startTimeStr = ticketJson.optString("start_time");
					if(!StringUtil.isEmptyString(startTimeStr)){
						// keep only HH:mm
						siteInfo.startTimeStr = startTimeStr.substring(0 , 5);
					}

				} catch (Exception e){
					e.printStackTrace();
				}

				// buyNumber falls back to 0 when absent. siteId and siteType also default to 0.
				siteInfo.buyNumber = ticketJson.optInt("buy_number",0);
				siteList.add(siteInfo);
			}
		}
		return siteList;
	}

}
