package com.zalrelin.network.parser;

import com.zalrelin.entity.ChatExtraFunctionConfig;
import com.zalrelin.entity.NoticeMsgInfo;

import org.json.JSONObject;

public class CommonParser extends JsonParser {

    /**
     * Flag values used in chat_extra_function_config.
     */
    public static final int CONFIG_DISABLE = 0;
    public static final int CONFIG_ENABLE = 1;


    public String bannerImg;

    public double siteDistance;

    public double delayDistance;


    public String walletUrl;

    public String entUrl;
    /**
     * The default of 1 only lasts until parsing, because optInt gives 0 when driver_gps_type is
     * absent.
     */
    public int gpsType = 1;
    public String ticketUrl = null;
    public String driverChartUrl ;
    public String poiSearchTypes = null ;

    public NoticeMsgInfo noticeMsgInfo;

    public ChatExtraFunctionConfig chatExtraFunctionConfig ;

    @Override
    public void parser(JSONObject json) throws Exception {

        if (json == null || "".equals(json)) {
            return;
        }

        JSONObject jsonData = json.optJSONObject("data");

        bannerImg = jsonData.optString("banner_img");
        siteDistance = jsonData.optDouble("site_distance" , 0);
        delayDistance = jsonData.optDouble("delay_distance" , 0);
        // With a null fallback, walletUrl and entUrl stay null when missing. The other string
        // fields become "".
        walletUrl = jsonData.optString("wallet_url" , null);
        entUrl = jsonData.optString("ent_url",null);
        gpsType = jsonData.optInt("driver_gps_type");
        ticketUrl = jsonData.optString("ticket_url");
        driverChartUrl = jsonData.optString("driver_chart_url");
        poiSearchTypes = jsonData.optString("poi_search_types");

        JSONObject chatConfigJson = jsonData.optJSONObject("chat_extra_function_config");
        // chatExtraFunctionConfig stays null when no config is sent. Within it, each missing flag
        // defaults to CONFIG_DISABLE.
        if(chatConfigJson != null){
            chatExtraFunctionConfig = new ChatExtraFunctionConfig();
            chatExtraFunctionConfig.camera = chatConfigJson.optInt("camera" , CONFIG_DISABLE);
            chatExtraFunctionConfig.picture = chatConfigJson.optInt("picture" , CONFIG_DISABLE);
            chatExtraFunctionConfig.position = chatConfigJson.optInt("position" , CONFIG_DISABLE);
        }

        JSONObject noticeJson = jsonData.optJSONObject("notice");
        // noticeMsgInfo stays null when the response has no "notice" object.
        if(noticeJson != null){
            noticeMsgInfo = new NoticeMsgInfo();
            noticeMsgInfo.parse(noticeJson);
        }

    }


}
