/*
 * Reads a chat room's details from the "data" object of a response into public fields, and builds
 * one ChatMember for each entry of "member_list". When the response or its "data" object is
 * missing, every field keeps its earlier value. The room-level driver name is read before the
 * member loop because each member copies it. memberMap is never cleared, so calling parser more
 * than once on the same instance merges the member lists.
 */
package com.zalrelin.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.entity.ChatMember;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomInfoParser extends JsonParser {

    public String conversationId;

    public String conversationName;

    public long lineId;

    public String lineName;

    public Date startDate ;

    public String systemId ;

    public String driverId;

    public String driverName;

    /**
     * Keyed by user id, so when two members share an id the later one replaces the earlier. A
     * member with no "user_id" gets the empty-string key.
     */
    public HashMap<String,ChatMember> memberMap = new HashMap<>();

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json == null || "".equals(json)){
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        if(jsonObject == null){
            return;
        }
        conversationId = jsonObject.optString("group_id");
        conversationName = jsonObject.optString("group_name");
        lineId = jsonObject.optLong("tog_line_id");
        lineName = jsonObject.optString("line_name");

        // The date and time are joined with one space and then parsed by TimeUtil.getServerDate.
        // If that throws, the error is printed and startDate keeps its earlier value, which is
        // null on a first call. Parsing still goes on to the driver and member fields.
        try {
            String date = jsonObject.optString("start_date");
            String time = jsonObject.optString("start_time");
            date = date + " " + time;
            startDate = TimeUtil.getServerDate(date);
        } catch (Exception e){
            e.printStackTrace();
        }
        systemId = jsonObject.optString("system_id");
        driverId = jsonObject.optString("driver_id");
        driverName = jsonObject.optString("driver_name");

        JSONArray memberListArray = jsonObject.optJSONArray("member_list");

        if(memberListArray != null){
            for (int i = 0 ; i < memberListArray.length() ; i++){
                ChatMember chatMember = new ChatMember();
                JSONObject memberJson = memberListArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so memberMap can hold fewer
                // members than the array length.
                if(memberJson == null){
                    continue ;
                }

                chatMember.userId = memberJson.optString("user_id");
                chatMember.nickname = memberJson.optString("nickname");
                chatMember.avatar = memberJson.optString("avatar");
                chatMember.mobile = memberJson.optString("mobile");
                chatMember.onSiteId = memberJson.optString("on_site_id");
                chatMember.onSiteName = memberJson.optString("on_site_name");
                chatMember.offSiteId = memberJson.optString("off_site_id");
                chatMember.offSiteName = memberJson.optString("off_site_name");
                // This comes from the room-level "driver_name" read above, not from the member
                // entry, so every member gets the same value.
                chatMember.driverName = driverName;
                chatMember.role = memberJson.optInt("role");
                chatMember.label = memberJson.optString("label");
                memberMap.put(chatMember.userId,chatMember);
            }
        }


    }
}
