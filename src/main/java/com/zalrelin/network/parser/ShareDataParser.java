/*
 * Reads share settings from a response: one share URL plus a list of channels. Each channel has an
 * id, an icon, a title and a detail. The parser method pulls "data" out of the response and passes
 * it to parserSharelJson, which does the filling.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.ShareInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * ClassName:ShareDataParser <br/> 
 * Function: 分享返回的数据解析类. <br/> 
 */
public class ShareDataParser extends JsonParser {
	public String shareUrl;
	public String shareTitle;
	public String shareDetail;
	public List<ShareInfo> shareChannelList;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null || "".equals(json))
			return;
		JSONObject data = json.optJSONObject("data"); 
		// A missing "data" reaches the helper as null, where it is ignored.
		parserSharelJson(data);
		
	}
	
	/**
	 * Public, so a "data" object already in hand can be parsed without wrapping it in a full
	 * response.
	 */
	public void parserSharelJson(JSONObject data){
		if(data!=null){
			shareUrl = data.optString("share_url");
			JSONArray shareChannel = data.optJSONArray("share_channel_list");
			// Without "share_channel_list", the URL is still updated but the channel list keeps
			// its previous value.
			if(shareChannel!=null){
				shareChannelList = new ArrayList<ShareInfo>();
				for(int i=0; i<shareChannel.length(); i++){
					ShareInfo shareInfo = new ShareInfo();
					// Each channel's title and detail go into its ShareInfo, not into this
					// parser's own shareTitle and shareDetail fields.
					JSONObject shareChannelObject =shareChannel.optJSONObject(i);
					shareInfo.shareChannelId = shareChannelObject.optString("share_channel_id");
					shareInfo.shareIcon = shareChannelObject.optString("share_icon");
					shareInfo.shareTitle = shareChannelObject.optString("share_title");
					shareInfo.shareDetail = shareChannelObject.optString("share_detail");
					shareChannelList.add(shareInfo);
				}
			}
		}
	}

	
}
