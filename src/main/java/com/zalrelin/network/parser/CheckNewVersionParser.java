/*
 * Builds a VersionInfo from the "data" object of an update-check response. versionInfo is created
 * before any check, so after parser returns it is never null, and its fields stay at their
 * defaults when the response or "data" is missing.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.VersionInfo;

import org.json.JSONObject;

public class CheckNewVersionParser extends JsonParser {
	
	public VersionInfo versionInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		versionInfo = new VersionInfo();
		if(json == null || "".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if(jsonData == null){
			return;
		}
		versionInfo.update = jsonData.optInt("update");
		versionInfo.version = jsonData.optString("version");
		versionInfo.url = jsonData.optString("url");
		versionInfo.updateMsg = jsonData.optString("update_msg");
		// isForce is true only when "force" is exactly 1; a missing key or any other number gives
		// false.
		versionInfo.isForce = jsonData.optInt("force") == 1;
	}

}
