/*
 * Reads the "url" of an uploaded image from the response's "data" object. A missing "data" leaves
 * url untouched.
 */
package com.zalrelin.network.parser;

import org.json.JSONObject;

public class UploadImageParser extends JsonParser {

	public String url;
	
	@Override
	public void parser(JSONObject json) throws Exception {
        if(json == null || "".equals(json))
            return;

		JSONObject data = json.optJSONObject("data"); 
		if(data != null){
			url = data.optString("url");
		}
	}

}
