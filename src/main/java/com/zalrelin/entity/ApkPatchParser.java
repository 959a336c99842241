/*
 * Parses an update-check reply: from its "data" object it reads an update flag, where only 1 means
 * true, plus a name and a url that stay null when absent.
 */
package com.zalrelin.entity;

import com.zalrelin.network.parser.JsonParser;

import org.json.JSONObject;

public class ApkPatchParser extends JsonParser {

    public boolean isNeedUpdate = false;
    public String name;
    public String url;

    @Override
    public void parser(JSONObject obj) throws Exception {
        if (obj == null || "".equals(obj)) {
            return;
        }

        JSONObject data = obj.optJSONObject("data");
        // Without a data object, isNeedUpdate stays false and name and url stay null.
        if (data == null) {
            return;
        }

        isNeedUpdate = data.optInt("update", 0) == 1;
        name = data.optString("name", null);
        url = data.optString("url", null);
    }
}
