/*
 * Reads data.rows into DaDaServiceInfo entries, each holding an id, name, image URL and target
 * URL; rows that are not JSON objects are skipped.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.DaDaServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaDaServiceParser extends JsonParser {

	/**
	 * Stays null unless rows holds at least one element; a rows array of only non-object elements
	 * leaves an empty list.
	 */
	public List<DaDaServiceInfo> serviceInfoList; // 哒哒现在的服务
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}

		JSONObject jsonObject = json.optJSONObject("data");
		if (jsonObject == null){
			return;
		}
        JSONArray jsonArray = jsonObject.optJSONArray("rows");
        if (jsonArray != null && jsonArray.length() > 0 ){
	        serviceInfoList = new ArrayList<DaDaServiceInfo>();
	        JSONObject object ;
	        for (int i = 0; i <jsonArray.length(); i++) {
	        	object = jsonArray.optJSONObject(i);
	        	// optJSONObject returns null for a non-object element, and skipping it keeps such
	        	// elements out of the list.
	        	if (object == null){
	        		continue;
	        	}
	        	DaDaServiceInfo info = new DaDaServiceInfo();
	        	info.setServiceId(object.optInt("id"));
	        	info.setServiceName(object.optString("name"));
	        	info.setServiceImageUrl(object.optString("image_url"));
	        	info.setServiceTargetUrl(object.optString("target_url"));
	        	serviceInfoList.add(info);
	        }
        }
	}
}
