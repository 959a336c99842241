/*
 * Reads the user id, mobile number and session token from "data" after login, leaving userId 0
 * when it is absent.
 */
package com.zalrelin.network.parser;

import org.json.JSONObject;

public class LoginParser extends JsonParser {

	public long userId;
	public String mobile;
	public String token;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null || "".equals(json)){
			return;
		}
		JSONObject loginJson = json.optJSONObject("data");
		if(loginJson == null){
            return;
        }
        userId = loginJson.optLong("user_id" , 0);
        mobile = loginJson.optString("mobile");
        token = loginJson.optString("token");
	}
}
