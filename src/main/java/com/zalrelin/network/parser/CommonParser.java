/*
 * Reads the app-wide configuration from the "data" object into public fields. Scalar settings are
 * read first, and then three optional nested sections: chat extra functions, a notice, and a list
 * of customer phone numbers by time range. Each nested holder is created only when its JSON
 * section is present, so callers must treat a null one as "not sent". A missing response or "data"
 * leaves every field at its initial value.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.ChatExtraFunctionConfig;
import com.zalrelin.entity.CustomerPhoneConfig;
import com.zalrelin.entity.NoticeMsgInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommonParser extends JsonParser {

    /**
     * Flag values stored in ChatExtraFunctionConfig. CONFIG_DISABLE is the fallback when a flag
     * key is absent.
     */
    public static final int CONFIG_DISABLE = 0;
    public static final int CONFIG_ENABLE = 1;


    public String bannerImg;

    public double siteDistance;

    public double delayDistance;


    public String walletUrl;

    public String entUrl;
    /**
     * The initial 1 lasts only until a parse reaches the data object. optInt without a fallback
     * gives 0 when "driver_gps_type" is absent, and that 0 replaces the 1.
     */
    public int gpsType = 1;
    public String ticketUrl = null;
    public String driverChartUrl ;
    public String poiSearchTypes = null ;

    public NoticeMsgInfo noticeMsgInfo;

    public ChatExtraFunctionConfig chatExtraFunctionConfig ;

    /**
     * 一键拨号配置，按时间段选择客服电话；没有下发时为null
     */
    public List<CustomerPhoneConfig> customerPhoneConfigs;

    @Override
    public void parser(JSONObject json) throws Exception {

        if (json == null || "".equals(json)) {
            return;
        }

        JSONObject jsonData = json.optJSONObject("data");
        if (jsonData == null) {
            return;
        }

        bannerImg = jsonData.optString("banner_img");
        siteDistance = jsonData.optDouble("site_distance" , 0);
        delayDistance = jsonData.optDouble("delay_distance" , 0);
        // These two use a null fallback, so they stay null when the key is absent. ticketUrl,
        // driverChartUrl and poiSearchTypes below get an empty string instead.
        walletUrl = jsonData.optString("wallet_url" , null);
        entUrl = jsonData.optString("ent_url",null);
        // gpsType: read with no fallback, so an absent key gives 0 (see the field note above).
        gpsType = jsonData.optInt("driver_gps_type");
        ticketUrl = jsonData.optString("ticket_url");
        driverChartUrl = jsonData.optString("driver_chart_url");
        poiSearchTypes = jsonData.optString("poi_search_types");

        // Created only when the section exists. Each of the three flags falls back to
        // CONFIG_DISABLE on its own, so a section holding only "camera" leaves picture and
        // position disabled.
        JSONObject chatConfigJson = jsonData.optJSONObject("chat_extra_function_config");
        if(chatConfigJson != null){
            chatExtraFunctionConfig = new ChatExtraFunctionConfig();
            chatExtraFunctionConfig.camera = chatConfigJson.optInt("camera" , CONFIG_DISABLE);
            chatExtraFunctionConfig.picture = chatConfigJson.optInt("picture" , CONFIG_DISABLE);
            chatExtraFunctionConfig.position = chatConfigJson.optInt("position" , CONFIG_DISABLE);
        }

        // The notice object reads its own fields through NoticeMsgInfo.parse. This parser only
        // decides whether one exists.
        JSONObject noticeJson = jsonData.optJSONObject("notice");
        if(noticeJson != null){
            noticeMsgInfo = new NoticeMsgInfo();
            noticeMsgInfo.parse(noticeJson);
        }

        // The list is created only when the array is present, so it stays null when the key is
        // missing but can be empty when the array is empty. Entries that are not objects are
        // skipped.
        JSONArray phoneArray = jsonData.optJSONArray("customer_phone_configs");
        if (phoneArray != null) {
            customerPhoneConfigs = new ArrayList<CustomerPhoneConfig>();
            for (int i = 0; i < phoneArray.length(); i++) {
                JSONObject phoneJson = phoneArray.optJSONObject(i);
                if (phoneJson != null) {
                    CustomerPhoneConfig config = new CustomerPhoneConfig();
                    config.start_time = phoneJson.optString("start_time");
                    config.end_time = phoneJson.optString("end_time");
                    config.phone_number = phoneJson.optString("phone_number");
                    customerPhoneConfigs.add(config);
                }
            }
        }

    }


}
