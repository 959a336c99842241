/*
 * Reads a chat token and its expiry time as strings from "data". Both stay null on a first call
 * when "data" is missing.
 */
package com.zalrelin.network.parser;

import org.json.JSONObject;

public class GetChatTokenParser extends JsonParser {

    public String token;
    public String expireTime;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if(data != null){
            token = data.optString("token");
            expireTime = data.optString("expire_time");
        }

    }
}
