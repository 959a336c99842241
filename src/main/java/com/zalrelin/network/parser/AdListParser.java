/*
 * Turns a response's data.ad_list array into AdvertiseInfo objects, one per array element, copying
 * each field by key. Missing keys fall back to optInt's 0 and optString's empty string, so an
 * incomplete item still yields an entry with defaults.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.AdvertiseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdListParser extends JsonParser {

	/**
	 * Left null when the response has no data object or no ad_list array; otherwise a new list
	 * replaces it on each parse, even when the array is empty.
	 */
	public ArrayList<AdvertiseInfo> imgList; 

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}

		JSONObject dataJson = json.optJSONObject("data");
		// The conditional sends a missing data object down the same path as a missing ad_list
		// array, so both leave imgList untouched.
		JSONArray jsonArray = dataJson == null ? null : dataJson.optJSONArray("ad_list");
		if (jsonArray != null) {
			imgList = new ArrayList<AdvertiseInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject adItemJson = jsonArray.optJSONObject(i);
	            
				int id = adItemJson.optInt("id");
				String name = adItemJson.optString("name");
				String image_url = adItemJson.optString("image_url");
				String target_url = adItemJson.optString("target_url");
				int open_type = adItemJson.optInt("open_type");
	            int width = adItemJson.optInt("width");
	            int height = adItemJson.optInt("height");
	            int channel_id = adItemJson.optInt("channel_id");
	            int city_id = adItemJson.optInt("city_id");
	            String ad_desc = adItemJson.optString("ad_desc");
	            // Start and end times stay as the raw strings from the response; no date
	            // conversion happens here.
	            String start_time = adItemJson.optString("start_time");
	            String end_time = adItemJson.optString("end_time");
	            int priority = adItemJson.optInt("priority");
	            
	            AdvertiseInfo advertiseInfo = new AdvertiseInfo();
	            advertiseInfo.setId(id);
	            advertiseInfo.setName(name);
	            advertiseInfo.setImageUrl(image_url);
	            advertiseInfo.setTargetUrl(target_url);
	            advertiseInfo.setOpenType(open_type);
	            advertiseInfo.setWidth(width);
	            advertiseInfo.setHeight(height);
	            advertiseInfo.setChannelId(channel_id);
	            advertiseInfo.setCityId(city_id);
	            advertiseInfo.setAdDesc(ad_desc);
	            advertiseInfo.setStartTime(start_time);
	            advertiseInfo.setEndTime(end_time);
	            advertiseInfo.setPriority(priority);
	            imgList.add(advertiseInfo);
			}
		}
	}

}
