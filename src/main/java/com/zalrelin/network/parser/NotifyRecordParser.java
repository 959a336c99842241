/*
 * Reads notification records from "record_list" under "data". Each record holds string and id
 * fields plus image URLs taken from the "pic_url" of each entry in "img_url".
 */
package com.zalrelin.network.parser;

import android.text.TextUtils;

import com.zalrelin.entity.NotifyRecordInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyRecordParser extends JsonParser {
	
	public List<NotifyRecordInfo> notifyRecordList;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null || "".equals(json)){
			return;
		}
		JSONObject dataJsonObject = json.optJSONObject("data");
		if(dataJsonObject == null){
			return;
		}
		
		// The list is created before the array check, so a response with "data" but no
		// "record_list" leaves an empty list rather than null.
		notifyRecordList = new ArrayList<NotifyRecordInfo>();
		
		NotifyRecordInfo notifyRecordInfo;
		JSONArray recordListJsonArray = dataJsonObject.optJSONArray("record_list");
		if(recordListJsonArray == null){
			return;
		}
		
		for (int i = 0; i <recordListJsonArray.length(); i++) {
			notifyRecordInfo = new NotifyRecordInfo();
			 JSONObject jsonObject = recordListJsonArray.optJSONObject(i);
			 notifyRecordInfo.togetherLineId = jsonObject.optLong("together_line_id");
			 notifyRecordInfo.startDate = jsonObject.optString("start_date");
			 notifyRecordInfo.type = jsonObject.optString("type");
			 notifyRecordInfo.desc = jsonObject.optString("desc");
			 notifyRecordInfo.status = jsonObject.optString("status");
			 notifyRecordInfo.createTime = jsonObject.optString("create_time");

			JSONArray imgArray = jsonObject.optJSONArray("img_url");

			// imgUrls is set only when the image array has entries. Otherwise the record keeps
			// whatever NotifyRecordInfo starts with.
			if(imgArray != null && imgArray.length() > 0){
				ArrayList<String> imgUrls = new ArrayList<>();
				for (int j = 0 ; j < imgArray.length() ; j++){
					JSONObject picJson = imgArray.optJSONObject(j);
					String picUrl = picJson.optString("pic_url");
					// Empty URLs are dropped, so imgUrls can be shorter than the image array.
					if(!TextUtils.isEmpty(picUrl)){
						imgUrls.add(picUrl);
					}
				}

				notifyRecordInfo.imgUrls = imgUrls;

			}
			
			
			notifyRecordList.add(notifyRecordInfo);
		}
		
		
	}

}
