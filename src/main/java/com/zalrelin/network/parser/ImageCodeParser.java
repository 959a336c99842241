/*
 * Pulls an image URL and its key from the response's data object; both stay null when data is
 * missing.
 */
package com.zalrelin.network.parser;

import org.json.JSONObject;

public class ImageCodeParser extends JsonParser {

	public String imgUrl;
	public String imgKey;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}

		JSONObject jsonObject = json.optJSONObject("data");
		if(jsonObject != null) {
			imgUrl = jsonObject.optString("image_url");
			imgKey = jsonObject.optString("key");
		}
	}

}
