/*
 * Collects the messages in data.msg_list, plus the last_msg_id value, into public fields. Each
 * message keeps its raw msg_time string and also a date that TimeUtil.getServerDate derives from
 * that string.
 */
package com.zalrelin.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.entity.MemberMessageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberMessageParser extends JsonParser {

	/**
	 * Set to 0 when data exists without last_msg_id, and left unchanged when data is missing.
	 */
	public int lastMsgId; //消息id
	/**
	 * Created once per parser instance and appended to on every parse call, so reusing one
	 * instance gathers messages from several responses into this list.
	 */
	public ArrayList<MemberMessageInfo> memberMessageInfoList = new ArrayList<MemberMessageInfo>();

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}

		JSONObject jsonObject = json.optJSONObject("data");
		if (jsonObject != null) {
			lastMsgId = jsonObject.optInt("last_msg_id");
			JSONArray msgListArr = jsonObject.optJSONArray("msg_list");
			if (msgListArr != null && msgListArr.length() > 0) {
				for (int i = 0; i < msgListArr.length(); i++) {

					JSONObject messageJson = msgListArr.optJSONObject(i);
				
					MemberMessageInfo memberMessageInfo = new MemberMessageInfo();
					int msg_id = messageJson.optInt("msg_id"); //消息id
					String title = messageJson.optString("title"); //消息标题
					String content = messageJson.optString("content"); //消息内容

					String msg_time = messageJson.optString("msg_time"); //消息时间
					int msg_type = messageJson.optInt("msg_type"); //消息类型
					String url = messageJson.optString("url");
					memberMessageInfo.setContent(content);
					memberMessageInfo.setMessageId(msg_id);
					memberMessageInfo.setTitle(title);
					memberMessageInfo.setMessageTime(msg_time);
					memberMessageInfo.setMsgType(msg_type);
					memberMessageInfo.setUrl(url);
					// The raw time text and the converted date come from the same msg_time string.
					memberMessageInfo.setMessageDate(TimeUtil.getServerDate(msg_time));
					memberMessageInfoList.add(memberMessageInfo);
				}
			}
		}
	}

}
