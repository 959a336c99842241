/*
 * Reads the final charge details of a car rental (the base amount, the final amount and the
 * overtime amount) from "data" into one PreCarRentalFinalInfo.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.PreCarRentalFinalInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class PreCarRentalFinalParser extends JsonParser implements Serializable {

    public PreCarRentalFinalInfo info;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;

        JSONObject dataObj = json.optJSONObject("data");
        if(dataObj != null) {
            // A new info object replaces the old one only when "data" exists. Each amount falls
            // back to 0 when missing or not numeric.
            info = new PreCarRentalFinalInfo();
            info.amount =dataObj.optInt("amount", 0);
            info.finalAmount =dataObj.optInt("final_amount", 0);
            info.overtimeAmount =dataObj.optInt("overtime_amount", 0);
        }
    }

}
