/*
 * Reads a "type" and "count" pair from the "data" object, leaving both at 0 on a first call when
 * the response or "data" is missing.
 */
package com.zalrelin.network.parser;

import org.json.JSONObject;

public class CountsParser extends JsonParser {

	public int type;
	public int count;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null || "".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if(jsonData == null){
			return;
		}
		type = jsonData.optInt("type");
		count = jsonData.optInt("count");
	}

}
