/*
 * Reads the "data" object of a server reply into a banner image string and two distance values;
 * callers run parser() and then read the public fields.
 */
package com.zalrelin.network.parser;

import org.json.JSONObject;

/**
 * 类描述：
 * 悬浮框 图片 距离
 */
public class CommonImgParser extends JsonParser {

    public String bannerImg;
    public double siteDistance;
    public double delayDistance;


    public CommonImgParser() {
    }

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // With no "data" object the method returns and the fields keep their previous values.
            if (dataObject == null) {
                return;
            }
            bannerImg = dataObject.optString("banner_img"); // 图片
            siteDistance= dataObject.optDouble("site_distance", 0); // 判断站点的距离
            delayDistance= dataObject.optDouble("delay_distance", 0);
        }
    }

}
