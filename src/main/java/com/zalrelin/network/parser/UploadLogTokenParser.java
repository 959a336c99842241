/*
 * Copies upload credentials from the response's data object into public fields: access id, host,
 * policy, signature, expiry, directory and file name. All keep their previous values when data is
 * missing.
 */
package com.zalrelin.network.parser;

import org.json.JSONObject;

public class UploadLogTokenParser extends JsonParser {

	public String accessid;
	public String host;
	public String policy;
	public String signature;
	public long expire;
	public String dir;
	public String oss_file_name;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}

		JSONObject jsonObject = json.optJSONObject("data");
		if(jsonObject != null) {
			accessid = jsonObject.optString("accessid");
			host = jsonObject.optString("host");
			policy = jsonObject.optString("policy");
			signature = jsonObject.optString("signature");
			// Read as a long, so values beyond the int range survive; a missing or non-numeric
			// value gives 0.
			expire = jsonObject.optLong("expire");
			dir = jsonObject.optString("dir");
			
			oss_file_name = jsonObject.optString("oss_file_name");
			
		}
	}
}
