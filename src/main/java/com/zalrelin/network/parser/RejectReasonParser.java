/*
 * Reads data.rows into RejectReasonInfo entries, each a numeric reason id and a label, skipping
 * rows that are not JSON objects.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.RejectReasonInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RejectReasonParser extends JsonParser {

	/**
	 * Null until a parse sees a non-empty rows array; each such parse replaces the previous list.
	 */
	public List<RejectReasonInfo> rejectReasonList; // 取消行程原因
	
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
	        rejectReasonList = new ArrayList<RejectReasonInfo>();
	        JSONObject object ;
	        for (int i = 0; i <jsonArray.length(); i++) {
	        	object = jsonArray.optJSONObject(i);
	        	if (object == null){
	        		continue;
	        	}
	        	RejectReasonInfo info = new RejectReasonInfo();
	        	// A missing reason_id gives 0 and a missing label gives an empty string.
	        	info.reasonId = object.optInt("reason_id");
	        	info.label = object.optString("label");
	            rejectReasonList.add(info);
	        }
        }
	}
}
