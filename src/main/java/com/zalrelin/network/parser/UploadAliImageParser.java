/*
 * Reads an uploaded image's "url" and "file" from the "data" object of the response into an
 * UploadImgInfo.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.UploadImgInfo;

import org.json.JSONObject;

public class UploadAliImageParser extends JsonParser {

    public UploadImgInfo uploadImgInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null || "".equals(json))
			return;

        JSONObject dataJson = json.optJSONObject("data"); 
        if(dataJson != null){
            // A new UploadImgInfo is created only when "data" exists. Otherwise the previous one
            // stays.
            uploadImgInfo = new UploadImgInfo();
            uploadImgInfo.url = dataJson.optString("url");
            uploadImgInfo.file = dataJson.optString("file");
        }
	}

}
